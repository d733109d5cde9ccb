/*
 * Callback contract for being told that a request has finished.
 */
package vn.beldano.fungoal.network;

public interface JsonRequestStatusListener {
	public void onRequestDone();
}
