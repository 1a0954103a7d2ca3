package com.model;

/**
 * A model's spin around an axis, read from scene.xml.
 */
public class Rotation {
	private float axisX;
	private float axisY;
	private float axisZ;
	private float rotationSpeed;
}
