package com.jalsario.planets.animation;

/**
 * How an animation's progress (0 to 1) maps to the share of its way done.
 */
public enum InterpolationType {
	/**
	 * Starts fast and slows down to the end.
	 */
	EDeccelerate;

	public float interpolate(float progress) {
		return 1 - (1 - progress) * (1 - progress);
	}
}
