package com.model;

/**
 * A decal that tweens back and forth between animationValueFrom and animationValueTo, in the kind
 * that animationType names (a NewSpriteAccessor type), over a duration between durationFrom and
 * durationTo seconds.
 */
public class MyAnimatedDecal extends MyDecalInfo {
	private int animationType;
	private float animationValueFrom;
	private float animationValueTo;
	private float durationFrom;
	private float durationTo;

	public int getAnimationType() {
		return animationType;
	}

	public float getAnimationValueFrom() {
		return animationValueFrom;
	}

	public float getAnimationValueTo() {
		return animationValueTo;
	}

	public float getDurationFrom() {
		return durationFrom;
	}

	public float getDurationTo() {
		return durationTo;
	}
}
