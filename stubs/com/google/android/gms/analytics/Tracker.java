package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: logs the screens and hits it is given.
 */
public class Tracker {

	public void setScreenName(String screenName) {
		Log.i("Analytics", "screen: " + screenName);
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", "hit: " + hit);
	}
}
