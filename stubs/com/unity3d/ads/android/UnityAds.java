package com.unity3d.ads.android;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads SDK. It has no video to show until a test's own call loads one;
 * showing a loaded video tells the listener given to init() whether it was watched or skipped.
 */
public class UnityAds {
	private static IUnityAdsListener listener;
	private static Boolean loadedVideoSkipped;

	public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
	}

	public static void changeActivity(Activity activity) {
	}

	/**
	 * Plays the loaded video, if there is one; false when there is nothing to show.
	 */
	public static boolean show() {
		if (loadedVideoSkipped == null || listener == null) {
			return false;
		}
		boolean skipped = loadedVideoSkipped;
		loadedVideoSkipped = null;
		listener.onVideoCompleted("reward", skipped);
		return true;
	}

	/**
	 * Only tests call this: the next show() plays a video that the viewer watches to its end, or
	 * skips.
	 */
	public static void loadVideo(boolean skipped) {
		loadedVideoSkipped = skipped;
	}
}
