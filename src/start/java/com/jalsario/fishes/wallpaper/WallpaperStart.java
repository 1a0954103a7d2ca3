package com.jalsario.fishes.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.TextView;

import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.math.Vector3;
import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.wallpaper.entity.Fish;
import com.windmill.wallpaper.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import standin.PromoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric: the application made from the manifest, the
 * launcher's screen, then the wallpaper service with its engine, touched and tilted as a user does,
 * printing what each phase shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	@Test
	public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// The server is started before the launcher screen loads its slides, and the finally block
		// always stops it, even when a step throws.
		PromoServer promoServer = startPromoServer();
		try {
			System.out.println("application: " + application.getClass().getName());
			Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
			// The activity class comes from the manifest's launch intent rather than being named
			// here. setup() takes it through create, start and resume.
			Activity mainSettings = Robolectric.buildActivity(
					Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
			awaitSlides(mainSettings);
			System.out.println("launcher " + mainSettings.getClass().getSimpleName() + ": scene "
					+ ((TextView) mainSettings.findViewById(R.id.settings_main_scene_name)).getText()
					+ ", cross-promotion slides: " + FishApplication.getInstance().getWallpapers().size());

			// This takes the first service that answers the wallpaper interface, and throws if the
			// manifest declares none.
			ResolveInfo wallpaper = application.getPackageManager()
					.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0).get(0);
			System.out.println("wallpaper service: " + wallpaper.serviceInfo.name);
			SensorManager sensorManager = (SensorManager) application.getSystemService(Application.SENSOR_SERVICE);
			// The gyroscope is added to the shadow sensor manager before WallpaperHost makes the
			// engine, so the sensor is already there when the engine starts.
			Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
			shadowOf(sensorManager).addSensor(gyroscope);

			WallpaperHost host = new WallpaperHost();
			print("start", host.loaded());
			// This is 200 px in 5 px steps: 40 steps, 42 points, with the last point repeating
			// 340, so the finger rests for a frame before lifting and does not fling.
			host.drag(540, 340);
			print("finger dragged 200 px to the left", host.screen());
			// Jumps of 150 px a frame are fast enough to fling. The 15 frames that follow give
			// about 495 ms of looper time for the motion to play out.
			host.swipe(340, 490, 640);
			host.frames(15);
			print("finger flung to the right", host.screen());
			host.tap(host.width / 2, host.height / 2);
			host.frames(3);
			print("tap in the middle", host.screen());
			// Each reading is sent on the y axis only and is followed by 15 frames before its
			// state is printed.
			for (float reading : new float[] { 0.5f, 0.8f, -0.3f }) {
				SensorEvent event = SensorEventBuilder.newBuilder().setSensor(gyroscope)
						.setValues(new float[] { 0, reading, 0 }).build();
				shadowOf(sensorManager).sendSensorEventToListeners(event);
				host.frames(15);
				print("gyroscope reading " + reading, host.screen());
			}
		} finally {
			promoServer.stop();
		}
	}

	/**
	 * The promo server's stand-in, on the port that the app's address for it names.
	 */
	static PromoServer startPromoServer() throws IOException {
		// The port comes from the app's own server address string. The stub folder is resolved
		// against the working directory.
		return new PromoServer(new File("stubs/promo"),
				Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url)).getPort());
	}

	/**
	 * Lets the main screen's cross-promotion load, for five seconds at the most.
	 */
	static void awaitSlides(Activity mainSettings) throws InterruptedException {
		View slides = mainSettings.findViewById(R.id.parseWallpaperContainer);
		// This is at most 50 rounds of 100 ms, about five seconds. Each round idles the main
		// looper so that posted callbacks run. If the container never becomes visible, the loop
		// just ends without failing.
		for (int i = 0; i < 50 && slides.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(String phase, NewAquariumScreen screen) {
		StringBuilder fishes = new StringBuilder();
		Vector3 position = new Vector3();
		for (Fish fish : screen.fishes) {
			// The position printed is the translation part of each fish's transform.
			fish.transform.getTranslation(position);
			fishes.append(String.format(" %s(%.2f, %.2f, %.2f)", fish.getFishData().getName(), position.x, position.y, position.z));
		}
		// currentSceneData and particleEffectsPlankton are not public on the screen, so they are
		// read by reflection.
		Object sceneData = ReflectionHelpers.getField(screen, "currentSceneData");
		System.out.println("== " + phase + ": scene " + ReflectionHelpers.callInstanceMethod(sceneData, "getName")
				+ ", camera x " + String.format("%.2f", screen.cam.position.x));
		System.out.println("   static decals " + screen.staticDecals.length + ", animated decals "
				+ describe(screen.animatedDecals) + ", rays " + describe(screen.rays) + ", bubbles "
				+ screen.particleEffectsBubbles.length + ", plankton "
				+ ((Object[]) ReflectionHelpers.getField(screen, "particleEffectsPlankton")).length);
		System.out.println("   fishes " + screen.fishes.size() + ":" + fishes);
	}

	private static String describe(Decal[] decals) {
		StringBuilder text = new StringBuilder().append(decals.length).append(" [");
		for (Decal decal : decals) {
			// Roll and alpha are the two values NewSpriteAccessor tweens, so they show how far
			// each animation has moved.
			text.append(String.format(" rot %.1f alpha %.2f;", decal.getRotation().getRoll(), decal.getColor().a));
		}
		return text.append(" ]").toString();
	}
}
