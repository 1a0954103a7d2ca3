package com.unity3d.ads.android;

/**
 * Stand-in for the Unity Ads listener: hears how a shown video ended.
 */
public interface IUnityAdsListener {

	void onVideoCompleted(String rewardItemKey, boolean skipped);
}
