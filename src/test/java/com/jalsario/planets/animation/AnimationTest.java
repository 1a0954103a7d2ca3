/*
 * Plain JUnit tests of Animation and AnimationSet, advanced by hand through the AnimationManager
 * singleton in steps of 0.05 seconds, with a Recorder that notes the callbacks each animation
 * sends. The first two constructor arguments are the start and end values and the fourth is the
 * duration, as the final values and update counts show: 0.4 seconds is 8 steps. The manager is
 * shared by all tests, so each test starts its own animations and steps until they are over.
 */
package com.jalsario.planets.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AnimationTest {

	/** Records what an animation tells its listeners, e.g. "started", 130.5, "ended". */
	private static class Recorder implements AnimationListener {
		final List<Object> heard = new ArrayList<Object>();

		public void AnimationStarted(Animation animation) {
			heard.add("started");
		}

		public void AnimationUpdated(Animation animation) {
			heard.add(animation.getCurrentValue());
		}

		public void AnimationEnded(Animation animation) {
			heard.add("ended");
		}

		public void AnimationPaused(Animation animation) {
		}

		public void AnimationUnPaused(Animation animation) {
		}
	}

	/**
	 * Each call advances 0.05 seconds, so twelve calls are 0.6 seconds, more than a 0.4-second
	 * animation needs.
	 */
	private static void frames(int count) {
		for (int i = 0; i < count; i++) {
			AnimationManager.getInstance().update(0.05f);
		}
	}

	@Test
	public void panReachesItsTargetDeceleratingAndEnds() {
		Animation pan = new Animation(100, 460, 0, 0.4f, InterpolationType.EDeccelerate);
		Recorder recorder = new Recorder();
		pan.addAnimationListener(recorder);
		pan.startAnimation();
		frames(12);

		List<Object> heard = recorder.heard;
		assertEquals("started", heard.get(0));
		assertEquals("ended", heard.get(heard.size() - 1));
		// Ten entries are the start, 8 updates (0.4 / 0.05) and the end; steps after the end add
		// nothing.
		assertEquals(10, heard.size());
		// previousStep starts at Float.MAX_VALUE so the first step always passes; each later step
		// must be positive and smaller than the one before, which is deceleration.
		float previous = 100, previousStep = Float.MAX_VALUE;
		// Entries 1 to 8 are the update values, without the start and end markers.
		for (Object value : heard.subList(1, 9)) {
			float step = (Float) value - previous;
			assertTrue(step > 0 && step < previousStep);
			previous = (Float) value;
			previousStep = step;
		}
		assertEquals(460, pan.getCurrentValue(), 0);
		assertFalse(pan.isAnimationRunning());
	}

	@Test
	public void stoppedAnimationStaysWhereItIs() {
		Animation pan = new Animation(0, 100, 0, 0.4f, InterpolationType.EDeccelerate);
		Recorder recorder = new Recorder();
		pan.addAnimationListener(recorder);
		pan.startAnimation();
		frames(2);
		// Stopped after 2 steps (0.1 s): ten more steps must not move the value, and no end is
		// reported.
		pan.stopAnimation();
		float stoppedAt = pan.getCurrentValue();
		frames(10);

		assertEquals(stoppedAt, pan.getCurrentValue(), 0);
		assertFalse(recorder.heard.contains("ended"));
	}

	@Test
	public void setPlaysItsGroupsOneAfterAnother() {
		Animation first = new Animation(0, 1, 0, 0.1f, InterpolationType.EDeccelerate);
		Animation second = new Animation(0, 1, 0.1f, 0.1f, InterpolationType.EDeccelerate);
		AnimationSet set = new AnimationSet();
		set.playSequentially(new Animation[] { first, second });
		set.startAnimation();

		// Three steps are 0.15 s: the 0.1-second first animation is done and the second is
		// running, yet its value is still 0, so running alone does not prove the value has moved.
		frames(3);
		assertFalse(first.isAnimationRunning());
		assertTrue(second.isAnimationRunning());
		assertEquals(0, second.getCurrentValue(), 0);
		assertTrue(set.isAnimationRunning());
		// Six more steps bring the total to 0.45 s, enough for the second animation to reach 1 and
		// the set to end.
		frames(6);
		assertEquals(1, second.getCurrentValue(), 0);
		assertFalse(set.isAnimationRunning());
	}

	@Test
	public void aGroupPlayedTogetherEndsWithItsLongestMember() {
		Animation shorter = new Animation(0, 1, 0, 0.2f, InterpolationType.EDeccelerate);
		Animation longer = new Animation(0, 1, 0, 0.5f, InterpolationType.EDeccelerate);
		Animation last = new Animation(0, 1, 0, 0.2f, InterpolationType.EDeccelerate);
		AnimationSet set = new AnimationSet();
		set.playTogether(new Animation[] { shorter, longer });
		set.playSequentially(last);
		set.startAnimation();

		// After 0.3 s the 0.2-second member is done, the 0.5-second one still runs, and last must
		// not have begun, because the group ends only with its longest member.
		frames(6);
		assertFalse(shorter.isAnimationRunning());
		assertTrue(longer.isAnimationRunning());
		assertFalse(last.isAnimationRunning());
		// At 0.55 s the longer animation is done and last has started, so the set still runs.
		frames(5);
		assertFalse(longer.isAnimationRunning());
		assertTrue(last.isAnimationRunning());
		assertTrue(set.isAnimationRunning());
		// At 0.8 s, past 0.5 + 0.2 = 0.7 s, the whole set has ended.
		frames(5);
		assertFalse(set.isAnimationRunning());
	}
}
