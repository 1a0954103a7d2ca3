package com.jalsario.planets.wallpaper;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.model.SceneInfo;

/**
 * A screen that draws a scene of the wallpaper, with a camera that pans along x as the wallpaper's
 * touch offset (in screen pixels) moves.
 */
public abstract class AquariumScreen implements Screen {

	/**
	 * Reads the effect switches from the application.
	 */
	public abstract void configure();

	protected abstract void loadSceneData();

	protected abstract FileHandle getHandle(String path);

	/**
	 * The screen rebuilds itself for this scene on its next frame.
	 */
	public abstract void changeScene(SceneInfo scene);

	/**
	 * Takes one column-major 4x4 transform per fish.
	 */
	public abstract void update(float[][] fishCurrentFormation);

	/**
	 * Moves the camera to the scene x of a touch offset, within its range, and returns that x.
	 */
	public abstract float moveCamera(float touchPosX);

	public abstract float screenToSceneCoordinates(float screenX);

	public abstract float sceneToScreenCoordinates(float cameraX);

	public abstract float getCameraMinScreenX();

	public abstract float getCameraMaxScreenX();

	public abstract float getCameraMinX();

	public abstract void setCameraMinX(float cameraMinX);

	public abstract float getCameraMaxX();

	public abstract void setCameraMaxX(float cameraMaxX);

	public abstract int getScreenWidth();

	public abstract int getScreenHeight();

	public abstract boolean isShowRays();

	public abstract void setShowRays(boolean showRays);

	public abstract boolean isShowBubbles();

	public abstract void setShowBubbles(boolean showBubbles);

	public abstract boolean isShowPlankton();

	public abstract void setShowPlankton(boolean showPlankton);
}
