package com.jalsario.planets.animation;

import java.util.LinkedList;

/**
 * Plays groups of animations in order. Each group is an array whose members start together, and
 * the next group starts from AnimationEnded.
 */
public class AnimationSet extends Animation implements AnimationListener {

	LinkedList<Animation[]> animations = new LinkedList<Animation[]>();
	/**
	 * -1 until started; equals animations.size() once the last group has ended.
	 */
	int playingIndex = -1;

	private void startAnimations(int index) {
		// Each member is reset and registered with the manager exactly once. Remove then add is
		// needed because add ignores duplicates. The listener lets its end advance the set.
		Animation[] anims = animations.get(index);
		for (int i = 0; i < anims.length; i++) {
			Animation a = anims[i];
			a.reset();
			AnimationManager.getInstance().removeAnimation(a);
			AnimationManager.getInstance().addAnimation(a);
			a.addAnimationListener(this);
			a.startAnimation();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalsario.planets.animation.AnimationListener#AnimationEnded(com.jalsario.
	 * planets
	 * .animation.Animation)
	 */
	@Override
	public void AnimationEnded(Animation animation) {
		// The set moves on once no member of the group still runs. Past the last group nothing
		// more starts, and isAnimationRunning turns false.
		AnimationManager.getInstance().removeAnimation(animation);
		animation.removeAnimationListener(this);
		for (Animation member : animations.get(playingIndex))
			if (member.isAnimationRunning())
				return;
		playingIndex++;
		if (playingIndex < animations.size())
			startAnimations(playingIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalsario.planets.animation.AnimationListener#AnimationPaused(com.jalsario
	 * .planets.animation.Animation)
	 */
	@Override
	public void AnimationPaused(Animation animation) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalsario.planets.animation.AnimationListener#AnimationStarted(com.jalsario
	 * .planets.animation.Animation)
	 */
	@Override
	public void AnimationStarted(Animation animation) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalsario.planets.animation.AnimationListener#AnimationUnPaused(com
	 * .jalsario.planets.animation.Animation)
	 */
	@Override
	public void AnimationUnPaused(Animation animation) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalsario.planets.animation.AnimationListener#AnimationUpdated(com.jalsario
	 * .planets.animation.Animation)
	 */
	@Override
	public void AnimationUpdated(Animation animation) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalsario.planets.animation.Animation#getStartTime()
	 */
	@Override
	float getStartTime() {

		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalsario.planets.animation.Animation#isAnimationRunning()
	 */
	@Override
	public boolean isAnimationRunning() {
		if (playingIndex >= 0 && playingIndex < animations.size())
			return true;
		return false;
	}

	public void remove(Animation a) {

	}

	/**
	 * Plays an animation, after the prior animations have completed
	 * 
	 * @param animation
	 */
	public void playSequentially(Animation animation) {
		Animation[] a = new Animation[1];
		a[0] = animation;
		animations.add(a);
	}

	/**
	 * Plays a lot of animations, after the prior animations have completed
	 * 
	 * @param sequence
	 */
	public void playSequentially(Animation[] sequence) {
		// Each element becomes its own one-element group, so these run one after another, unlike
		// playTogether.
		for (int i = 0; i < sequence.length; i++) {
			playSequentially(sequence[i]);
		}
	}

	/**
	 * Plays a bunch of animations at the same time
	 * 
	 * @param group
	 */
	public void playTogether(Animation[] group) {
		animations.add(group);

	}

	/**
	 * Starts the animation set
	 */
	public void startAnimation() {
		if (animations.size() == 0)
			return; // don't run empty sets

		// Calling this again restarts from the first group.
		playingIndex = 0;
		startAnimations(playingIndex);

	}

}
