// Stand-in for the social sign-in library's Facebook session object; it signs in and answers dialogs on this machine, with no network.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Holds the session token and its expiry (0 = never expires). authorize signs in at once with a
 * token made here; dialog answers "apprequests" and "feed" itself. Listeners are called on the
 * main thread, after the calling method has returned.
 */
public class Facebook {

	/** Activity code asking for the sign-in dialog rather than another app. */
	public static final int FORCE_DIALOG_AUTH = -1;

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * Signs in for app mAppId with a new token that does not expire, then reports onComplete with
	 * the token under "access_token". The permissions and activity code change nothing here.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			final DialogListener listener) {
		// Unlike the library, no sign-in dialog or other app is shown, so the user cannot cancel
		// and onCancel or onError is never called from here.
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = 0;
		final Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * "apprequests" answers with its recipients ("to"); "feed" answers with the
	 * id of the new post ("post_id"). Without a valid session, or for another action, the
	 * listener gets onFacebookError.
	 */
	public void dialog(Context context, String action, Bundle parameters,
			final DialogListener listener) {
		final Bundle values = new Bundle();
		String error = null;
		if (!isSessionValid()) {
			error = "No valid session";
		} else if ("apprequests".equals(action)) {
			values.putString("to", parameters.getString("to"));
		} else if ("feed".equals(action)) {
			values.putString("post_id", UUID.randomUUID().toString());
		} else {
			error = "Unknown dialog: " + action;
		}
		final String message = error;
		mHandler.post(new Runnable() {
			public void run() {
				if (message == null) {
					listener.onComplete(values);
				} else {
					listener.onFacebookError(new FacebookError(message));
				}
			}
		});
	}

	/**
	 * Told how a sign-in or other dialog ended.
	 */
	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
