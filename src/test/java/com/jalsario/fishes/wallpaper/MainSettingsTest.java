/*
 * Robolectric tests of the MainSettings screen: the scene label that follows FishApplication's
 * current scene, the buttons and banners that start store and wallpaper intents, the promo slides
 * fetched from a PromoServer through WallpaperStart, and the rate dialog driven by the "apprater"
 * preferences. Intents are read with getNextStartedActivity, which hands them out one by one in
 * the order they were started. Each promo test starts its server before opening the screen and
 * stops it in a finally block, so a failed assertion does not leave the server running for later
 * tests.
 */
package com.jalsario.fishes.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.application.MainSettings;
import com.jalsario.planets.application.ParseWallpaper;
import com.jalsario.planets.wallpaper.AquariumWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

	/**
	 * setupActivity takes the activity through create, start and resume, so any dialog shown on
	 * launch already exists when this returns.
	 */
	private static MainSettings open() {
		return Robolectric.setupActivity(MainSettings.class);
	}

	@Test
	public void showsTheCurrentSceneAndFollowsItsChanges() {
		MainSettings screen = open();
		TextView name = (TextView) screen.findViewById(R.id.settings_main_scene_name);
		// The default current scene is the reef one, shown by name and by its preview drawable.
		assertEquals("Coral Reef", name.getText().toString());
		assertEquals(R.drawable.reef,
				shadowOf(((android.widget.ImageView) screen.findViewById(R.id.settings_scene_preview1)).getDrawable())
						.getCreatedFromResId());

		FishApplication application = FishApplication.getInstance();
		// Scene index 1 is the lagoon; the label changes without reopening, so the screen must
		// follow scene changes while it is open.
		application.setCurrentScene(application.getScenes().get(1));
		assertEquals("Lagoon", name.getText().toString());
	}

	@Test
	public void theWallpaperAndBannerButtonsStartWhatTheyName() {
		MainSettings screen = open();
		// The button is found by its visible text, using the helper of SettingsScreensTest.
		SettingsScreensTest.click(screen, "Set wallpaper");
		Intent wallpaper = shadowOf(screen).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wallpaper.getAction());
		// The extra must name AquariumWallpaper as the live wallpaper to preview.
		assertEquals(new ComponentName(screen, AquariumWallpaper.class),
				wallpaper.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		screen.findViewById(R.id.settings_pro_banner_preview).performClick();
		assertEquals(Uri.parse("market://details?id=com.jalsario.fishes.pro.wallpaper"),
				shadowOf(screen).getNextStartedActivity().getData());
		screen.findViewById(R.id.settings_more_apps_banner_preview).performClick();
		assertEquals(Uri.parse("market://search?q=pub:examplepub"), shadowOf(screen).getNextStartedActivity().getData());
	}

	@Test
	public void withoutTheWallpaperPreviewTheChooserOpens() {
		// With checkActivities on, starting an intent that no activity resolves fails; only the
		// chooser intent is registered, so the preview action cannot start and the screen must
		// fall back to the chooser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), new android.content.pm.ResolveInfo());
		MainSettings screen = open();
		screen.openWallpaper(null);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		// Whatever toast the fallback shows must not mention "menu".
		assertFalse(ShadowToast.getTextOfLatestToast().contains("menu"));
	}

	@Test
	public void slidesFromThePromoServerLoopAndOpenTheirStorePages() throws Exception {
		PromoServer server = WallpaperStart.startPromoServer();
		try {
			MainSettings screen = open();
			// Slides arrive asynchronously, so the test waits on awaitSlides before looking at the
			// container.
			WallpaperStart.awaitSlides(screen);
			assertEquals(View.VISIBLE, screen.findViewById(R.id.parseWallpaperContainer).getVisibility());
			ViewPager pager = (ViewPager) screen.findViewById(R.id.parse_wallpaper_view_pager);
			assertEquals(3, pager.getAdapter().getCount());

			// Three clicks on the right arrow from any start must wrap around: from item 2 the
			// next is (2 + 1) % 3 = 0.
			for (int i = 0; i < 3; i++) {
				int current = pager.getCurrentItem();
				screen.findViewById(R.id.arrow_right).performClick();
				assertEquals((current + 1) % 3, pager.getCurrentItem());
			}

			// Each slide image is tagged with its ParseWallpaper, and its name label is a sibling
			// in the same parent.
			ParseWallpaper shown = FishApplication.getInstance().getWallpapers().get(pager.getCurrentItem());
			View image = pager.findViewWithTag(shown);
			assertEquals(shown.getName(), ((TextView) ((View) image.getParent()).findViewById(R.id.parse_wallpaper_name)).getText());
			image.performClick();
			// The store link carries the slide's package name plus the promo referrer.
			assertEquals(Uri.parse("market://details?id=" + shown.getPackageName() + "&referrer=example_promo"),
					shadowOf(screen).getNextStartedActivity().getData());
		} finally {
			server.stop();
		}
	}

	@Test
	public void closingTheScreenStopsTheSlideTimer() throws Exception {
		PromoServer server = WallpaperStart.startPromoServer();
		try {
			// Threads alive before the screen opens are remembered so that only Timer threads
			// created by this screen are counted; java.util.Timer names its threads "Timer-"
			// followed by a number.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			ActivityController<MainSettings> controller = Robolectric.buildActivity(MainSettings.class).setup();
			WallpaperStart.awaitSlides(controller.get());
			List<Thread> timers = new ArrayList<Thread>();
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
					timers.add(thread);
				}
			}
			assertEquals(1, timers.size());
			// The lifecycle is ended in its normal order, and join waits up to two seconds for the
			// timer thread to finish before checking it.
			controller.pause().stop().destroy();
			timers.get(0).join(2000);
			assertFalse(timers.get(0).isAlive());
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutThePromoServerNoSlidesShow() throws Exception {
		MainSettings screen = open();
		WallpaperStart.awaitSlides(screen);
		assertEquals(View.GONE, screen.findViewById(R.id.parseWallpaperContainer).getVisibility());
	}

	@Test
	public void theRateDialogComesAfterEnoughLaunchesAndDays() {
		// A launch count of 5 with a first launch of now: enough launches but too few days, so two
		// opens show no dialog.
		android.content.SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		rater.edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
		open();
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Moving the first launch back 4 days, 345,600,000 ms, makes the next open show the
		// dialog.
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
		open();
		// A neutral answer lets the dialog return on the next open; a positive answer opens the
		// app's store page, and after it no further dialog appears.
		answerRateDialog(AlertDialog.BUTTON_NEUTRAL);
		MainSettings screen = open();
		answerRateDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=com.jalsario.fishes.wallpaper"),
				shadowOf(screen).getNextStartedActivity().getData());
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Clicks a button of the latest dialog, lets the main looper run what the click posted, then
	 * resets the record so the next getLatestAlertDialog is null unless a new dialog is shown.
	 */
	private static void answerRateDialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();
	}
}
