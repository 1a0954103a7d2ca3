package com.model;

/**
 * Where a scene's camera looks, read from scene.xml.
 */
public class MyCameraInfo {
	private boolean shouldRotate;
	private float lookAtX;
	private float lookAtY;
	private float lookAtZ;
}
