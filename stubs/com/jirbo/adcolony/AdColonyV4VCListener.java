package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's video-for-virtual-currency listener.
 */
public interface AdColonyV4VCListener {

	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
