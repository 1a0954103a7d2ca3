package com.jalsario.planets.wallpaper.animation;

import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.model.MyAnimatedDecal;

import java.util.Random;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

/**
 * Makes the tweens of the scene's animated decals.
 */
public class AnimationFactory {
	private static final Random RANDOM = new Random();

	/**
	 * Starts an endless yoyo tween of the decal between the data's animationValueFrom and
	 * animationValueTo, of the kind its animationType names, taking a duration drawn from
	 * durationFrom to durationTo each way.
	 */
	public static void createAndRegisterTweenNew(TweenManager tweenManager, Decal decal, MyAnimatedDecal animatedDecal) {
		int type = animatedDecal.getAnimationType();
		float duration = animatedDecal.getDurationFrom()
				+ RANDOM.nextFloat() * (animatedDecal.getDurationTo() - animatedDecal.getDurationFrom());
		new NewSpriteAccessor().setValues(decal, type, new float[] { animatedDecal.getAnimationValueFrom() });
		Tween.to(decal, type, duration).target(animatedDecal.getAnimationValueTo())
				.repeatYoyo(Tween.INFINITY, 0).start(tweenManager);
	}
}
