package com.model;

/**
 * The horizontal range of a scene, read from scene.xml.
 */
public class MySceneConfig {
	private float minX;
	private float maxX;
}
