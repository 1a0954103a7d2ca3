package com.jalsario.planets.application;

/**
 * Hears that the current scene, or a setting it is drawn with, changed.
 */
public interface SceneChangeListener {

	void onSceneChanged();
}
