package com.bugsense.trace;

import android.util.Log;

/**
 * Stand-in for the BugSense crash reporting SDK: logs what it is given.
 */
public class BugSenseHandler {

	public static void leaveBreadcrumb(String breadcrumb) {
		Log.i("BugSense", "breadcrumb: " + breadcrumb);
	}

	public static void sendEvent(String event) {
		Log.i("BugSense", "event: " + event);
	}
}
