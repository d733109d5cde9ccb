/*
 * Callbacks for the network becoming available, becoming unavailable, or changing.
 */
package vn.beldano.fungoal.network;

public interface NetworkStatusListener {
	public void onNetworkAvailable();
	public void onNetworkUnavailable();
	public void onNetworkChange();
}
