/*
 * Joins two concerns. doGetUrlSync and the doPostUrlSync methods build a NetworkRequest, run it on
 * the caller's thread and return the finished request. The connectivity part keeps one
 * BroadcastReceiver per registered Context and one listener per key. Every receiver calls
 * doNetworkNotify, which compares the new state with lastConnected to choose the callback. Each
 * registerNetworkNotification needs a later unregisterNetworkNotification for the same Context,
 * since the map holds both the Context and its receiver until then.
 */
package vn.beldano.fungoal.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

import vn.beldano.fungoal.App;
import vn.beldano.fungoal.utils.ZLog;

/**
 * Synchronous requests for callers that are already on a worker thread, and the connectivity
 * state with its listeners.
 */
public class NetworkUtility {
	private static final String LOG_TAG = NetworkUtility.class.getSimpleName();

	/**
	 * Keyed by strings the callers choose; guarded by its own monitor.
	 */
	private static HashMap<String, NetworkStatusListener> hmNetworkStatusListener = new HashMap<String, NetworkStatusListener>();
	/**
	 * Holds each Context strongly until it is unregistered.
	 */
	private static HashMap<Context, BroadcastReceiver> hmReceivers = new HashMap<Context, BroadcastReceiver>();

	/**
	 * The state the listeners were last told about, so that one change is reported as available
	 * or unavailable once even when several screens have a receiver registered.
	 */
	private static boolean lastConnected;

	// ----------------------------------------------------------------
	/**
	 * Runs a GET on the calling thread. getResponseText() of the result is null when it failed.
	 */
	public static NetworkRequest doGetUrlSync(String url) {
		NetworkRequest request = new NetworkRequest(url, null);
		request.run();
		return request;
	}

	/**
	 * Runs a POST of content on the calling thread: a form, or the raw value of the only pair when
	 * its name is blank.
	 */
	public static NetworkRequest doPostUrlSync(String url, List<NameValuePair> content) {
		NetworkRequest request = new NetworkRequest(url, content, null);
		request.run();
		return request;
	}

	/**
	 * Runs a multipart POST of the image as a JPEG on the calling thread.
	 */
	public static NetworkRequest doPostUrlSync(String url, Bitmap content) {
		NetworkRequest request = new NetworkRequest(url, content, null);
		request.run();
		return request;
	}

	// ----------------------------------------------------------------
	/**
	 * True when there is an active network and it is connected.
	 */
	@SuppressWarnings("deprecation")
	public static boolean hasNetworkConnection() {
		// App.getInstance() supplies the context, so callers need none of their own.
		ConnectivityManager conMgr = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Listens for connectivity changes while context lives. Each change tells every listener added
	 * with addNetworkStatusListener: onNetworkAvailable when the connection came back,
	 * onNetworkUnavailable when it was lost, onNetworkChange otherwise. A context already
	 * registered is not registered twice.
	 */
	@SuppressWarnings("deprecation")
	public static void registerNetworkNotification(Context context) {
		synchronized (hmReceivers) {
			if (hmReceivers.containsKey(context)) {
				return;
			}
			// Only the first registration samples the state; later ones keep the tracked value, so
			// opening another screen does not reset it.
			if (hmReceivers.size() == 0) {
				lastConnected = hasNetworkConnection();
			}
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					// The state is read again from ConnectivityManager; the intent's extras are
					// not used.
					doNetworkNotify(hasNetworkConnection());
				}
			};
			hmReceivers.put(context, receiver);
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * Stops listening for context. A context that is not registered, or no longer, is ignored:
	 * several screens unregister twice or without having registered.
	 */
	public static void unregisterNetworkNotification(Context context) {
		BroadcastReceiver receiver;
		synchronized (hmReceivers) {
			// Removed under the lock but unregistered outside it; a second call for the same
			// Context finds null and does nothing.
			receiver = hmReceivers.remove(context);
		}
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * Keys are unique: a second listener under an existing key is refused and false returned; a
	 * null key or listener also gives false.
	 */
	public static boolean addNetworkStatusListener(String key, NetworkStatusListener listener) {
		boolean bRet = true;

		if (key == null || listener == null) {
			ZLog.d(LOG_TAG, "addNetworkStatusListener BADPARAM");
			return false;
		}

		synchronized (hmNetworkStatusListener) {
			// For example, adding under "main" twice keeps the first listener and returns false
			// the second time.
			if (hmNetworkStatusListener.containsKey(key) == false) {
				hmNetworkStatusListener.put(key, listener);
			} else {
				ZLog.d(LOG_TAG, "addNetworkStatusListener: the key already exists");
				bRet = false;
			}
		}

		return bRet;
	}

	/**
	 * Returns true for any non-null key, even one that was not added.
	 */
	public static boolean removeNetworkStatusListener(String key) {
		if (key == null) {
			ZLog.d(LOG_TAG, "removeNetworkStatusListener BADPARAM");
			return false;
		}
		synchronized (hmNetworkStatusListener) {
			hmNetworkStatusListener.remove(key);
		}
		return true;
	}

	/**
	 * The receivers stay registered: changes still arrive, but no listener is told.
	 */
	public static void removeAllNetworkStatusListener() {
		synchronized (hmNetworkStatusListener) {
			hmNetworkStatusListener.clear();
		}
	}

	/**
	 * Tells every listener about the new state. Listeners are called on a copy of the list, so
	 * one may add or remove listeners while it is told.
	 */
	protected static void doNetworkNotify(boolean connected) {
		// Example: with wasConnected true, a broadcast that finds no connection calls
		// onNetworkUnavailable and sets lastConnected false. A second receiver handling the same
		// broadcast then finds both values false and calls onNetworkChange instead of repeating
		// onNetworkUnavailable.
		boolean wasConnected = lastConnected;
		lastConnected = connected;

		List<NetworkStatusListener> listeners;
		synchronized (hmNetworkStatusListener) {
			listeners = new ArrayList<NetworkStatusListener>(hmNetworkStatusListener.values());
		}
		for (NetworkStatusListener listener : listeners) {
			if (connected && !wasConnected) {
				listener.onNetworkAvailable();
			} else if (!connected && wasConnected) {
				listener.onNetworkUnavailable();
			} else {
				listener.onNetworkChange();
			}
		}
	}
}
