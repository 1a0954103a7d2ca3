package com.jalsario.planets.animation;

import java.util.Vector;

/**
 * Managed animations in the world. this list is iterated over, and
 * every Animation.updateTime() is called.<P>
 * 
 * Note: this class is a singleton
 */
public class AnimationManager {

	private static AnimationManager manager;
	private Vector<Animation> animations = new Vector<Animation>();

	public static AnimationManager getInstance() {
		if (manager == null) {
			manager = new AnimationManager();
		}
		return manager;
	}

	public void addAnimation(Animation animation) {
		// Duplicates are skipped, so each animation gets one updateTime per update.
		if (!animations.contains(animation))
			animations.add(animation);
	}

	public void clearAllAnimations() {
		animations.clear();
	}

	public void removeAnimation(Animation animation) {
		animations.remove(animation);
	}

	/**
	 * @param delta seconds since the last update
	 */
	public void update(float delta) {
		// The indexed loop re-reads size() on every pass, so updateTime can add animations without
		// a ConcurrentModificationException; an added animation is updated in the same pass.
		for (int i = 0; i < animations.size(); i++) {
			Animation animation = animations.get(i);
			animation.updateTime(delta);
			// An animation that left the list in its update moved the next one into slot i.
			if (i < animations.size() && animations.get(i) != animation)
				i--;
		}
	}
}
