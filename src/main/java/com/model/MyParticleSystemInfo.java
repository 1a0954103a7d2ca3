package com.model;

/**
 * A 2D particle effect of a scene: its effect file in the scene's folder, where it is placed and
 * how it is scaled.
 */
public class MyParticleSystemInfo {
	private String file;
	private float x;
	private float y;
	private float z;
	private float scale;
	private Category category;

	public String getFile() {
		return file;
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

	public float getScale() {
		return scale;
	}

	public Category getCategory() {
		return category;
	}
}
