/*
 * Plain holder of a light's position, color components and intensity, filled from scene data and
 * read through getters, with no setters or defaults of its own.
 */
package com.model;

/**
 * A point light of a scene, read from scene.xml.
 */
public class MyLight {
	private float x;
	private float y;
	private float z;
	private float red;
	private float green;
	private float blue;
	private float intensity;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}

	public float getIntensity() {
		return intensity;
	}
}
