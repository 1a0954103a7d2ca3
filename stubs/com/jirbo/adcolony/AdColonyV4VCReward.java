package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's reward for a watched video; the stand-in never plays one.
 */
public class AdColonyV4VCReward {
	private boolean success;

	public boolean success() {
		return success;
	}
}
