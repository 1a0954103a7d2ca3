package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK: logs what it is given.
 */
public class Crashlytics {

	public static void log(String message) {
		Log.i("Crashlytics", message);
	}
}
