package com.jalsario.planets.animation;

/**
 * Hears what an Animation does as AnimationManager advances it.
 */
public interface AnimationListener {

	void AnimationStarted(Animation animation);

	void AnimationUpdated(Animation animation);

	void AnimationEnded(Animation animation);

	void AnimationPaused(Animation animation);

	void AnimationUnPaused(Animation animation);
}
