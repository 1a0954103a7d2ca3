package com.jalsario.planets.application;

/**
 * An image of the cross-promotion: the address of the image and the wallpaper it shows.
 */
public class ParseImages {
	private final ParseWallpaper wallpaper;
	private final String image;

	public ParseImages(ParseWallpaper wallpaper, String image) {
		this.wallpaper = wallpaper;
		this.image = image;
	}

	public ParseWallpaper getWallpaper() {
		return wallpaper;
	}

	public String getImage() {
		return image;
	}
}
