package com.jalsario.planets.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a value from one number to another over a duration, starting startTime seconds after
 * startAnimation(). AnimationManager advances it by each frame's delta through updateTime().
 */
public class Animation {

	private float from;
	private float to;
	private float startTime;
	private float duration;
	private InterpolationType interpolationType;

	private float time;
	private float currentValue;
	private boolean running;
	private boolean started;
	private List<AnimationListener> listeners = new ArrayList<AnimationListener>();

	public Animation() {
	}

	public Animation(float from, float to, float startTime, float duration, InterpolationType interpolationType) {
		this.from = from;
		this.to = to;
		this.startTime = startTime;
		this.duration = duration;
		this.interpolationType = interpolationType;
		this.currentValue = from;
	}

	/**
	 * Registers the animation with AnimationManager and runs it from its start.
	 */
	public void startAnimation() {
		reset();
		running = true;
		AnimationManager.getInstance().addAnimation(this);
	}

	/**
	 * Stops the animation where it is; its listeners hear nothing more.
	 */
	public void stopAnimation() {
		running = false;
	}

	public void reset() {
		running = false;
		started = false;
		time = 0;
		currentValue = from;
	}

	/**
	 * Advances the animation by delta seconds until it reaches its end value. A stopped or ended
	 * animation leaves the manager on its next step.
	 */
	public void updateTime(float delta) {
		if (!running) {
			AnimationManager.getInstance().removeAnimation(this);
			return;
		}
		time += delta;
		if (time < startTime) {
			return;
		}
		if (!started) {
			started = true;
			for (AnimationListener listener : listeners) {
				listener.AnimationStarted(this);
			}
		}
		float progress = duration <= 0 ? 1 : Math.min(1, (time - startTime) / duration);
		currentValue = from + (to - from) * interpolationType.interpolate(progress);
		for (AnimationListener listener : listeners) {
			listener.AnimationUpdated(this);
		}
		if (progress >= 1) {
			running = false;
			// A copy, as AnimationSet drops its listener when it hears the end.
			for (AnimationListener listener : new ArrayList<AnimationListener>(listeners)) {
				listener.AnimationEnded(this);
			}
		}
	}

	public void addAnimationListener(AnimationListener listener) {
		listeners.add(listener);
	}

	public void removeAnimationListener(AnimationListener listener) {
		listeners.remove(listener);
	}

	public float getCurrentValue() {
		return currentValue;
	}

	public boolean isAnimationRunning() {
		return running;
	}

	float getStartTime() {
		return startTime;
	}
}
