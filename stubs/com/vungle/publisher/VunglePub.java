package com.vungle.publisher;

/**
 * Stand-in for the Vungle ad SDK: there are no ads to pause or resume.
 */
public class VunglePub {

	public void onPause() {
	}

	public void onResume() {
	}
}
