/*
 * Robolectric tests that drive the live wallpaper through a WallpaperHost: loaded() hands back the
 * current NewAquariumScreen, frame() and frames(n) advance it, and drag and swipe feed touches
 * whose effect is read from the host's service as a total pixel offset. The application is state
 * shared by all tests; its setters and reloadCurrentScene take effect on the next frame, so a
 * rebuilt screen is fetched with loaded() only after a frame has run. The gyroscope tests register
 * a sensor with the real SensorManager before the host is created.
 */
package com.jalsario.fishes.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AquariumWallpaperTest {
	/**
	 * JUnit makes a new instance for each test, so these are looked up again per test; the cast
	 * holds only while the Robolectric application under test is an AquariumApplication.
	 */
	private final AquariumApplication application = (AquariumApplication) RuntimeEnvironment.getApplication();
	private final SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);

	@Test
	public void drawsTheCurrentSceneWithItsSwimmingFish() {
		WallpaperHost host = new WallpaperHost();
		NewAquariumScreen screen = host.loaded();
		// These counts are for the default scene with default settings; with high resolution and
		// fishes turned off the rebuilt screen has 1 static decal and 1 fish, as the last test
		// checks.
		assertEquals(2, screen.staticDecals.length);
		assertEquals(3, screen.animatedDecals.length);
		assertEquals(2, screen.rays.length);
		assertEquals(1, screen.particleEffectsBubbles.length);
		assertEquals(8, screen.fishes.size());

		float rayAlpha = screen.rays[0].getColor().a;
		// The baseline position is read after one frame, so the comparison covers only the
		// following ten frames.
		host.frame();
		Vector3 before = screen.fishes.get(0).transform.getTranslation(new Vector3());
		host.frames(10);
		Vector3 after = screen.fishes.get(0).transform.getTranslation(new Vector3());
		assertNotEquals(before, after);
		// The moved fish must still lie in the box x from -10 to 10, y from -4 to 4, z from 1 to
		// 4.
		assertTrue(after.x >= -10 && after.x <= 10 && after.y >= -4 && after.y <= 4 && after.z >= 1 && after.z <= 4);
		// A delta of 0 accepts any change of the first ray's alpha, so this only proves the rays
		// fade over the frames.
		assertNotEquals(rayAlpha, screen.rays[0].getColor().a, 0);
	}

	@Test
	public void aDragMovesTheCameraAndStopsAtTheEdge() {
		WallpaperHost host = new WallpaperHost();
		NewAquariumScreen screen = host.loaded();
		// The camera starts at scene x 0 before any touch.
		assertEquals(0, screen.cam.position.x, 1e-4);
		// The offset starts at 540, as the fling and gyroscope tests also assume, so the asserted
		// 740 is 540 plus the 200 between the drag's two arguments.
		host.drag(540, 340);
		host.frame();
		assertEquals(740, host.service.getTotalTouchOffsetScreenX(), 0);
		// The camera position is the pixel offset passed through screenToSceneCoordinates, and it
		// is only updated once a frame runs.
		assertEquals(screen.screenToSceneCoordinates(740), screen.cam.position.x, 1e-4);

		// The -3000 values carry the swipe far past the edge; the offset must clamp at
		// getCameraMaxScreenX and the camera at getCameraMaxX.
		host.swipe(540, -3000, -3000);
		host.frame();
		assertEquals(screen.getCameraMaxScreenX(), host.service.getTotalTouchOffsetScreenX(), 1e-3);
		assertEquals(screen.getCameraMaxX(), screen.cam.position.x, 1e-4);
	}

	@Test
	public void aFlingPans360Pixels() {
		WallpaperHost host = new WallpaperHost();
		host.loaded();
		host.swipe(540, 390, 240);
		host.frames(15);
		// 540 is the starting offset, 150 the distance from 390 to 240, and 360 the extra pan of
		// the fling; fifteen frames give the pan time to finish.
		assertEquals(540 + 150 + 360, host.service.getTotalTouchOffsetScreenX(), 1e-3);
	}

	private Sensor addGyroscope() {
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensorManager).addSensor(gyroscope);
		return gyroscope;
	}

	@Test
	public void theGyroscopePansOnlyWhileItsSettingIsOn() {
		Sensor gyroscope = addGyroscope();
		WallpaperHost host = new WallpaperHost();
		host.loaded();

		// The loop runs the same check twice: first with the gyroscope on, when the event pans 50
		// pixels, then with the setting off, when a second identical event must leave the offset
		// at 540 + 50.
		for (int i = 0; i < 2; i++) {
			// A rate of 0.5 on the y axis is asserted to yield a 50-pixel pan over the fifteen
			// frames.
			shadowOf(sensorManager).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(gyroscope).setValues(new float[] { 0, 0.5f, 0 }).build());
			host.frames(15);
			assertEquals(540 + 50, host.service.getTotalTouchOffsetScreenX(), 1e-3);
			application.setGyroscopeEnabled(false);
		}
	}

	@Test
	public void theRebuiltScreenFreesTheOldOnesTextures() {
		WallpaperHost host = new WallpaperHost();
		host.loaded();
		// The count is taken once the first screen is loaded; matching it after the rebuild shows
		// the old screen's textures were disposed, not just added to.
		int textures = Texture.getNumManagedTextures();
		application.reloadCurrentScene();
		// This frame performs the rebuild requested by reloadCurrentScene; loaded() then yields
		// the new screen, and one more frame runs it before counting.
		host.frame();
		host.loaded();
		host.frame();
		assertEquals(textures, Texture.getNumManagedTextures());
	}

	@Test
	public void aClosedPreviewLetsTheGyroscopeGo() {
		addGyroscope();
		WallpaperHost host = new WallpaperHost();
		host.loaded();
		// The engine itself is the sensor listener, hence the cast; the second check makes sure a
		// scene reload does not register a destroyed engine again.
		host.engine.onDestroy();
		assertFalse(shadowOf(sensorManager).hasListener((SensorEventListener) host.engine));
		application.reloadCurrentScene();
		assertFalse(shadowOf(sensorManager).hasListener((SensorEventListener) host.engine));
	}

	@Test
	public void aChangedSettingRebuildsTheScreenWithIt() {
		WallpaperHost host = new WallpaperHost();
		NewAquariumScreen first = host.loaded();
		application.setHighRes(false);
		application.setFishesEnabled(false);
		// One frame applies both setting changes at once, after which loaded() returns a new
		// screen object.
		host.frame();
		NewAquariumScreen rebuilt = host.loaded();

		assertNotSame(first, rebuilt);
		assertEquals(1, rebuilt.staticDecals.length);
		assertEquals(1, rebuilt.fishes.size());
		// With fishes off the screen still holds one fish, but scaled below 0.001 on x.
		assertTrue(rebuilt.fishes.get(0).transform.getScaleX() < 0.001f);
	}
}
