/*
 * Callback that ContentDownloader fires once a request succeeds without being aborted.
 */
package vn.beldano.fungoal.network;

public interface RequestStatusListener {
	public void onRequestDone();
}
