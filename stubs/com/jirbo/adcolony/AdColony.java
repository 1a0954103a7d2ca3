package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AdColony SDK: it keeps its reward listeners and has no video to show.
 */
public class AdColony {

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		Log.i("AdColony", "configured " + appId);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}
