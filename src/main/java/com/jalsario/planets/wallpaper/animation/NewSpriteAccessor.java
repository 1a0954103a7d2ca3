/*
 * Maps the two tween kinds to a decal's values so the tween engine can read a start value through
 * getValues and write each step through setValues. ROTATION is the roll around z and ALPHA the
 * color's alpha. AnimationFactory also calls setValues itself to put a decal at its starting
 * value.
 */
package com.jalsario.planets.wallpaper.animation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.decals.Decal;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Lets tweens drive a decal's values: the kinds that the scene data's animationType names.
 */
public class NewSpriteAccessor implements TweenAccessor<Decal> {
	/**
	 * Rotation around z, in degrees.
	 */
	public static final int ROTATION = 1;
	/**
	 * Opacity, 0 to 1.
	 */
	public static final int ALPHA = 2;

	@Override
	public int getValues(Decal target, int tweenType, float[] returnValues) {
		// Each kind carries a single float, so the count returned is 1 and only returnValues[0] is
		// used.
		switch (tweenType) {
			case ROTATION:
				returnValues[0] = target.getRotation().getRoll();
				return 1;
			case ALPHA:
				returnValues[0] = target.getColor().a;
				return 1;
			default:
				// Any animationType in scene data other than 1 or 2 ends here, and
				// AnimationFactory's first setValues call throws the same way.
				throw new IllegalArgumentException("Unknown animation type " + tweenType);
		}
	}

	@Override
	public void setValues(Decal target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case ROTATION:
				target.setRotationZ(newValues[0]);
				break;
			case ALPHA:
				Color color = target.getColor();
				// Red, green and blue are copied back unchanged, so only opacity moves.
				target.setColor(color.r, color.g, color.b, newValues[0]);
				break;
			default:
				throw new IllegalArgumentException("Unknown animation type " + tweenType);
		}
	}
}
