package com.model;

/**
 * A setting category that a scene object belongs to, e.g. "bubbles_category". Its name is also the
 * name of its string resource and of the switch in the scene settings.
 */
public class Category {
	private String name;

	public String getName() {
		return name;
	}
}
