package com.model;

/**
 * The path ranges of a model that crosses the scene, read from scene.xml.
 */
public class Movement {
	private float startMaxY;
	private float startMinY;
	private float startX;
	private float endX;
	private float maxZ;
	private float minZ;
	private float endMaxY;
	private float endMinY;
	private float minInterval;
	private float maxInterval;
	private float speedMin;
	private float speedMax;
}
