package com.weldemex.gpsarrowlib;

import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's analytics tracker for library classes, which cannot reach the app's
 * Application class.
 */
public class trackerHolder {
	private static Tracker myTracker = null;

	public static void setMyTracker(Tracker tracker) {
		myTracker = tracker;
	}

	public static Tracker getMyTracker() {
		return myTracker;
	}
}
