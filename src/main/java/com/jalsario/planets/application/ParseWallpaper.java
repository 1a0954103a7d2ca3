package com.jalsario.planets.application;

/**
 * A wallpaper of the cross-promotion: its name and the package of its app in the store.
 */
public class ParseWallpaper {
	private final String name;
	private final String packageName;

	public ParseWallpaper(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}
}
