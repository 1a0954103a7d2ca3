/*
 * Holds a model's placement, scale, initial rotation, animation speed and interval ranges, and its
 * optional spin and path. Only its category has a getter.
 */
package com.model;

/**
 * A 3D model placed in a scene, read from scene.xml.
 */
public class MyModelInfo {
	private String model;
	private float x;
	private float y;
	private float z;
	private float scale;
	private float initRotationX;
	private float initRotationY;
	private float initRotationZ;
	private float initRotationAngle;
	private float maxAnimationSpeed;
	private float minAnimationSpeed;
	private float maxIntervalLength;
	private float minIntervalLength;
	/**
	 * Rotation and movement stay null when the data has no entry for them.
	 */
	private Rotation rotation;
	private Movement movement;
	private Category category;

	public Category getCategory() {
		return category;
	}
}
