/*
 * Keeps a static map from generated keys to objects. putSharedObject adds to the map and writes
 * the key into a Bundle under one fixed name; getSharedObject reads that name back and looks the
 * object up. Both lock the map, so threads can hand objects over at the same time.
 */
package vn.beldano.fungoal.utils;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Hands an object from one screen to the next. Most handed types cannot go into a Bundle, so the
 * object stays in memory under a key and only that key is put into the Bundle.
 * <p>
 * Every put makes a new key, so a later put never replaces an object that an earlier Bundle still
 * points to. Reading does not remove the object: PredictedTabHolder gives one Bundle to five
 * tabs, each of which reads it, and a notification's Bundle may be opened long after it was made.
 * The objects live as long as the process.
 */
public class Session {
	/**
	 * The class name prefix makes a clash with other extras in the same Bundle unlikely.
	 */
	private static final String KEY_SHARED_OBJECT = Session.class.getName() + ".SharedObjectKey";

	private static HashMap<String, Object> hmSharedObjects = new HashMap<String, Object>();
	private static int counter = 0;

	/**
	 * Keeps obj and puts its key into bundle. owner is whoever hands it over; the key is made of
	 * its identity and a counter that grows with every put.
	 */
	public static void putSharedObject(Bundle bundle, Object owner, Object obj) {
		String key;
		synchronized (hmSharedObjects) {
			counter++;
			// The counter makes every key unique, even when two owners share an identity hash: an
			// owner with hash 12345678 on the fourth put gives "12345678#4".
			key = System.identityHashCode(owner) + "#" + counter;
			hmSharedObjects.put(key, obj);
		}
		// A second put into the same bundle overwrites this key, so a Bundle carries one shared
		// object at a time; the earlier object stays in the map.
		bundle.putString(KEY_SHARED_OBJECT, key);
	}

	/**
	 * The object whose key the bundle holds, or null when the bundle is null or holds none.
	 */
	public static Object getSharedObject(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		String key = bundle.getString(KEY_SHARED_OBJECT);
		if (key == null) {
			return null;
		}
		synchronized (hmSharedObjects) {
			return hmSharedObjects.get(key);
		}
	}
}
