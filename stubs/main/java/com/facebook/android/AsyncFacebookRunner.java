// Stand-in for the social sign-in library's AsyncFacebookRunner; Graph requests are answered on this machine, with no network.
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Answers each request on its own thread. "me" gives a JSON object holding only the user's id
 * (made from the session token, so it stays the same for one session); the requested fields are
 * not filled. Without a valid session, or for another path, the listener gets onFacebookError.
 */
public class AsyncFacebookRunner {
	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(final String graphPath, final Bundle parameters,
			final RequestListener listener) {
		new Thread() {
			public void run() {
				if (!fb.isSessionValid()) {
					listener.onFacebookError(new FacebookError("No valid session"), null);
				} else if ("me".equals(graphPath)) {
					long id = UUID.nameUUIDFromBytes(fb.getAccessToken().getBytes())
							.getMostSignificantBits() & Long.MAX_VALUE;
					JSONObject me = new JSONObject();
					try {
						me.put("id", Long.toString(id));
					} catch (JSONException e) {
					}
					listener.onComplete(me.toString(), null);
				} else {
					listener.onFacebookError(new FacebookError("Unknown path: " + graphPath), null);
				}
			}
		}.start();
	}

	/**
	 * Told the answer of a request; state is always null here.
	 */
	public static interface RequestListener {
		/**
		 * The library's RequestListener also has onIOException, onFileNotFoundException and
		 * onMalformedURLException; this stub has only these two, so no network failure is ever
		 * reported.
		 */
		public void onComplete(String response, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
