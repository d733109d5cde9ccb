/*
 * Thin static wrappers over the platform logger that turn each message into a string before
 * writing it. The tag-less overloads forward to the tagged overload of the same level.
 */
package vn.beldano.fungoal.utils;

import android.util.Log;

/**
 * Logging through android.util.Log. The one-argument forms log under DEFAULT_TAG. A null message
 * is logged as "null", because callers pass texts that may be null (a failed request's response,
 * an exception's message) and android.util.Log refuses null.
 */
public class ZLog {
	/**
	 * Taken from Const, so changing that prefix changes the tag of every one-argument call.
	 */
	public static final String DEFAULT_TAG = Const.LOG_PREF;

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(DEFAULT_TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
