/*
 * The token and expiry live in their own private preferences file, apart from the default
 * preferences. save writes both values, restore copies them back into the given Facebook object,
 * and clear empties the file.
 */
package vn.beldano.fungoal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session token and its expiry in the app's preferences, so a later screen or
 * run can restore the session.
 */
public class SessionStore {
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		return editor.commit();
	}

	/**
	 * Returns whether the restored session is valid.
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing saved, the token becomes null and the expiry 0, and isSessionValid decides
		// the result from those.
		session.setAccessToken(prefs.getString(TOKEN, null));
		session.setAccessExpires(prefs.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.edit();
		editor.clear();
		// The commit result is ignored, so clear reports no failure.
		editor.commit();
	}
}
