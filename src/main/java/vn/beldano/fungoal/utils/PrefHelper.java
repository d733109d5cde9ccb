/*
 * Reads go straight to the preferences, while saves collect on the one shared editor and are not
 * seen by getInt or getString until commit succeeds.
 */
package vn.beldano.fungoal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences. App.onCreate calls init once; getInstance returns that
 * instance. Writes are chained on one editor and stored by commit():
 * getInstance().saveString(k, v).saveInt(k2, n).commit().
 */
public class PrefHelper {
	private static PrefHelper shareInstance;

	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	public static void init(Context context) {
		// Each call replaces the instance with a new one and a new editor, so anything saved but
		// not yet committed on the old editor is lost.
		shareInstance = new PrefHelper(context);
	}

	public static PrefHelper getInstance() {
		// null until init has run.
		return shareInstance;
	}

	private PrefHelper(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mEditor = mPrefs.edit();
	}

	public PrefHelper saveString(String key, String value) {
		mEditor.putString(key, value);
		return this;
	}

	public PrefHelper saveInt(String key, int value) {
		mEditor.putInt(key, value);
		return this;
	}

	/**
	 * Stores every value saved since the last commit.
	 */
	public boolean commit() {
		// Writes to storage synchronously and returns false if the write failed; the same editor
		// then collects the next batch.
		return mEditor.commit();
	}

	/**
	 * 0 when the key was never saved.
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		// Throws ClassCastException if the key holds a value that is not an int.
		return mPrefs.getInt(key, defValue);
	}

	/**
	 * "" when the key was never saved.
	 */
	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}
}
