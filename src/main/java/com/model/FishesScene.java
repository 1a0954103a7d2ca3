/*
 * Holds the parsed contents of one scene. Each getter turns a missing list or array into an empty
 * one, so callers can loop without null checks. The camera and config fields have no getters here.
 */
package com.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene as read from data/&lt;scene&gt;/scene.xml. XStream leaves absent lists null, so the getters
 * answer empty ones instead.
 */
public class FishesScene {
	private String name;
	private MyLight[] lights;
	private List<MyDecalInfo> staticDecals;
	private MyAnimatedDecal[] animatedDecals;
	private MyAnimatedDecal[] rays;
	private MyParticleSystemInfo[] particleSystems;
	private MyParticleSystemInfo[] plankton;
	private MyModelInfo[] models;
	private MyCameraInfo cameraInfo;
	private MySceneConfig sceneConfig;

	public String getName() {
		// This has no default and stays null if the scene data gives no name.
		return name;
	}

	public MyLight[] getLights() {
		// An absent array gives a fresh empty one on each call, so nothing written into it is kept
		// by the scene.
		return lights == null ? new MyLight[0] : lights;
	}

	public List<MyDecalInfo> getStaticDecals() {
		// As with the arrays, the empty list is new on every call: adding to it does not change
		// the scene.
		return staticDecals == null ? new ArrayList<MyDecalInfo>() : staticDecals;
	}

	public MyAnimatedDecal[] getAnimatedDecals() {
		return animatedDecals == null ? new MyAnimatedDecal[0] : animatedDecals;
	}

	public MyAnimatedDecal[] getRays() {
		return rays == null ? new MyAnimatedDecal[0] : rays;
	}

	public MyParticleSystemInfo[] getParticleSystems() {
		return particleSystems == null ? new MyParticleSystemInfo[0] : particleSystems;
	}

	public MyParticleSystemInfo[] getPlankton() {
		return plankton == null ? new MyParticleSystemInfo[0] : plankton;
	}

	public MyModelInfo[] getModels() {
		return models == null ? new MyModelInfo[0] : models;
	}
}
