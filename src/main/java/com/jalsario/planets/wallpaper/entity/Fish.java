package com.jalsario.planets.wallpaper.entity;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.model.MyFishData;

/**
 * A fish of the aquarium: its model, its data and the controller of its swim animation.
 */
public class Fish extends ModelInstance {
	public AnimationController animationController;
	private MyFishData fishData;

	public Fish(Model model, MyFishData fishData) {
		super(model);
		this.fishData = fishData;
	}

	public MyFishData getFishData() {
		return fishData;
	}

	/**
	 * Takes the flock's column-major transform once it is filled; an all-zero one (no flock yet)
	 * leaves the fish where it is.
	 */
	public void update(float[] matrix) {
		if (matrix[15] != 0) {
			transform.set(matrix);
		}
	}
}
