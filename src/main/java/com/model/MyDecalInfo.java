/*
 * Holds a decal's size, position, initial angles around each axis and its flags. MyAnimatedDecal
 * extends it with its tween values.
 */
package com.model;

/**
 * A flat textured quad of a scene; name is its region in the scene's atlas.
 */
public class MyDecalInfo {
	private String name;
	private float width;
	private float height;
	private float x;
	private float y;
	private float z;
	private boolean repeat;
	private boolean transparent;
	private float initRotationAngleX;
	private float initRotationAngleY;
	private float initRotationAngleZ;
	/**
	 * The category stays null when the data has none, since neither the field nor its getter has a
	 * default.
	 */
	private Category category;

	public String getName() {
		return name;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public boolean isTransparent() {
		return transparent;
	}

	public Category getCategory() {
		return category;
	}
}
