// Stand-in for the analytics library's tracker (the calls the app makes; it records nothing remote).
package com.google.analytics.tracking.android;

/**
 * Accepts views, events and the referrer and sends them nowhere.
 */
public class Tracker {

	Tracker() {
	}

	public void trackView(String viewName) {
	}

	/**
	 * The library queues an event hit; this body drops it.
	 */
	public void trackEvent(String category, String action, String label, Long value) {
	}

	public void setReferrer(String referrer) {
	}
}
