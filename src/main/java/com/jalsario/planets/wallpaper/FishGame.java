package com.jalsario.planets.wallpaper;

import com.badlogic.gdx.Game;
import com.jalsario.planets.application.FishApplication;

/**
 * The wallpaper's libGDX game: it draws the screen that the application makes for the current
 * scene, and tells the wallpaper the screen's width and camera range.
 */
public class FishGame extends Game {
	private AquariumWallpaper aquariumWallpaper;

	public FishGame(AquariumWallpaper aquariumWallpaper) {
		this.aquariumWallpaper = aquariumWallpaper;
	}

	@Override
	public void create() {
		FishApplication application = FishApplication.getInstance();
		setScreen(application.createNewScreen(aquariumWallpaper, application.getCurrentScene(), this));
	}

	/**
	 * Game.dispose() only hides the screen; the game made it, so it frees it too.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (getScreen() != null) {
			getScreen().dispose();
		}
	}

	private AquariumScreen getAquariumScreen() {
		return (AquariumScreen) getScreen();
	}

	/**
	 * The screen's width, or the display's before there is a screen.
	 */
	public int getScreenWidth() {
		if (getAquariumScreen() == null) {
			return aquariumWallpaper.getResources().getDisplayMetrics().widthPixels;
		}
		return getAquariumScreen().getScreenWidth();
	}

	/**
	 * Before there is a screen, the camera's range is the middle of the display.
	 */
	public float getCameraMinScreenX() {
		return getAquariumScreen() == null ? getScreenWidth() / 2 : getAquariumScreen().getCameraMinScreenX();
	}

	public float getCameraMaxScreenX() {
		return getAquariumScreen() == null ? getScreenWidth() / 2 : getAquariumScreen().getCameraMaxScreenX();
	}
}
