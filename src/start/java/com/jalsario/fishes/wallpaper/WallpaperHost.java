package com.jalsario.fishes.wallpaper;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphicsLiveWallpaper;
import com.badlogic.gdx.graphics.GL20;
import com.jalsario.planets.wallpaper.AquariumWallpaper;
import com.jalsario.planets.wallpaper.FishGame;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.khronos.opengles.GL10;

import standin.GLStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's and the GL thread's part for the wallpaper service in Robolectric: makes
 * the service and its engine, calls the surface callbacks as the system does, and draws frames
 * with the GL stand-in.
 */
public class WallpaperHost {
	private static final long FRAME_MS = 33;

	public final AquariumWallpaper service;
	public final WallpaperService.Engine engine;
	private final AndroidGraphicsLiveWallpaper graphics;
	private final GL20 gl = GLStandIn.create();
	public final int width;
	public final int height;

	public WallpaperHost() {
		service = Robolectric.buildService(AquariumWallpaper.class).create().get();
		width = service.getResources().getDisplayMetrics().widthPixels;
		height = service.getResources().getDisplayMetrics().heightPixels;
		engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		graphics = (AndroidGraphicsLiveWallpaper) Gdx.graphics;
		// The GL thread of GLSurfaceView would die on EGL: this host plays its part instead.
		graphics.onDestroyGLSurfaceView();
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", true);
		engine.onVisibilityChanged(true);
		graphics.setGL20(gl);
		graphics.onSurfaceChanged((GL10) gl, width, height);
	}

	/**
	 * Lets a frame's time pass on the main looper, then draws the frame.
	 */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		graphics.onDrawFrame((GL10) gl);
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	public NewAquariumScreen screen() {
		FishGame game = ReflectionHelpers.getField(service, "fishGame");
		return (NewAquariumScreen) game.getScreen();
	}

	/**
	 * Draws frames until the fish models are loaded and the fish are in, for at most 20 s of real
	 * time, as the models load on the loader's thread in real time. Each frame leaves that thread
	 * a few milliseconds.
	 */
	public NewAquariumScreen loaded() {
		long giveUp = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while (screen().loading && System.nanoTime() < giveUp) {
			frame();
			LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(3));
		}
		return screen();
	}

	/**
	 * A finger put down at x, moved through the other xs a frame apart and lifted, all at mid
	 * height.
	 */
	public void swipe(float... xs) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, xs[0], height / 2);
		for (int i = 1; i < xs.length; i++) {
			frame();
			touch(down, i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], height / 2);
		}
	}

	/**
	 * A finger dragged from one x to another 5 px a frame, too slowly to fling, and lifted there.
	 */
	public void drag(float fromX, float toX) {
		int steps = (int) Math.abs(toX - fromX) / 5;
		float[] xs = new float[steps + 2];
		for (int i = 0; i <= steps; i++) {
			xs[i] = fromX + Math.signum(toX - fromX) * 5 * i;
		}
		xs[steps + 1] = xs[steps];
		swipe(xs);
	}

	/**
	 * A finger put down at (x, y) and lifted at once.
	 */
	public void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		touch(down, MotionEvent.ACTION_UP, x, y);
	}

	private void touch(long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}
}
