/*
 * Robolectric tests of the settings screens, each reached as a user would: a button on a fresh
 * MainSettings is clicked, the started intent is checked, and the target activity is built from
 * that same intent. Views are found by the text they show, and the results are read back from the
 * AquariumApplication, the state shared by the screens. Locked content is driven through the
 * application's IAB helper, where markOwned makes a product paid, and through UnityAds, where
 * loading a video lets an unlock succeed.
 */
package com.jalsario.fishes.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.application.MainSettings;
import com.jalsario.planets.application.SceneSelectionSettings;
import com.jalsario.planets.application.SceneSettings;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private final MainSettings mainSettings = Robolectric.setupActivity(MainSettings.class);
	private final AquariumApplication application = (AquariumApplication) FishApplication.getInstance();

	/** The first view within the container that shows the text. */
	private static View showing(View container, String text) {
		// findViewsWithText matches views whose text contains the search, ignoring case, in layout
		// order; found.get(0) throws IndexOutOfBoundsException when nothing matches, which fails
		// the test.
		ArrayList<View> found = new ArrayList<View>();
		container.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Clicks the view that shows the text, as a user does. */
	static void click(Activity screen, String text) {
		// Searching from the decor view covers the whole window, so this works for any activity
		// and MainSettingsTest uses it as well.
		showing(screen.getWindow().getDecorView(), text).performClick();
	}

	/** The screen that a button of the main screen opens. */
	private <T extends Activity> T openFromMainScreen(String button, Class<T> screenClass) {
		// Robolectric records the intent rather than starting the screen, so the class name is
		// checked and the activity is then built from that intent, keeping any extras it carries.
		click(mainSettings, button);
		Intent intent = shadowOf(mainSettings).getNextStartedActivity();
		assertEquals(screenClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screenClass, intent).setup().get();
	}

	/** The item of a fish in the list: its title, toggle and unlock button. */
	private static View fishItem(Activity screen, String title) {
		// A fish's title sits inside its row, so the title's parent holds the row's toggle and
		// unlock button.
		return (View) showing(screen.findViewById(R.id.fishes_container), title).getParent();
	}

	@Test
	public void aFishToggledOutOfTheSelectionLeavesIt() {
		FishSelectionSettings screen = openFromMainScreen("Fishes", FishSelectionSettings.class);
		ToggleButton clownfish = (ToggleButton) fishItem(screen, "Clownfish").findViewById(R.id.scene_item_toggle);
		// Clownfish starts selected; toggling it off leaves only bluetang, so the default
		// selection holds exactly these two.
		assertTrue(clownfish.isChecked());
		clownfish.performClick();
		assertEquals(1, application.getFishesSelectedForScene().size());
		assertEquals("bluetang", application.getFishesSelectedForScene().get(0).getName());
	}

	@Test
	public void theFishCountButtonsStopAtNone() {
		FishSelectionSettings screen = openFromMainScreen("Fishes", FishSelectionSettings.class);
		// From 1, the first "-" gives 0 and the second must leave it at 0; "+" then shows 1.
		application.setNumberOfFish(1);
		click(screen, "-");
		click(screen, "-");
		assertEquals(0, application.getNumberOfFish());
		click(screen, "+");
		assertEquals("1", ((TextView) screen.findViewById(R.id.fish_count_text)).getText().toString());
	}

	@Test
	public void aLockedFishStaysLockedUnpaidAndUnlocksAfterAWatchedVideo() {
		FishSelectionSettings screen = openFromMainScreen("Fishes", FishSelectionSettings.class);
		View unlock = fishItem(screen, "Angelfish").findViewById(R.id.fish_item_unlock_button);
		assertEquals(View.VISIBLE, unlock.getVisibility());

		// Nothing is owned, so the purchase returns unpaid; the unlock button is looked up again
		// so the check sees the row as it is now.
		screen.findViewById(R.id.scene_item_buy_button).performClick();
		unlock = fishItem(screen, "Angelfish").findViewById(R.id.fish_item_unlock_button);
		assertEquals(View.VISIBLE, unlock.getVisibility());
		unlock.performClick();
		// With no video loaded, the unlock click only shows this toast.
		assertEquals("No video to watch right now", ShadowToast.getTextOfLatestToast());

		// Once UnityAds has loaded a video, the same click unlocks the fish: its unlock button
		// goes and its toggle appears.
		UnityAds.loadVideo(false);
		unlock.performClick();
		View angelfish = fishItem(screen, "Angelfish");
		assertEquals(View.GONE, angelfish.findViewById(R.id.fish_item_unlock_button).getVisibility());
		assertEquals(View.VISIBLE, angelfish.findViewById(R.id.scene_item_toggle).getVisibility());
	}

	@Test
	public void theFishPackFishIsListedOnlyOnceBought() {
		FishSelectionSettings screen = openFromMainScreen("Fishes", FishSelectionSettings.class);
		ArrayList<View> found = new ArrayList<View>();
		screen.findViewById(R.id.fishes_container).findViewsWithText(found, "Lionfish", View.FIND_VIEWS_WITH_TEXT);
		// Lionfish is absent until "fishpack1" is owned; the buy click then updates the list with
		// the pack's fish.
		assertTrue(found.isEmpty());

		application.getIABHelper().markOwned("fishpack1");
		screen.findViewById(R.id.scene_item_buy_button).performClick();
		View lionfish = fishItem(screen, "Lionfish");
		assertEquals(View.VISIBLE, lionfish.findViewById(R.id.scene_item_toggle).getVisibility());
	}

	@Test
	public void aSwitchTurnedOffTurnsItsSettingOff() {
		FishSceneSettings screen = openFromMainScreen("Settings", FishSceneSettings.class);
		// Turning the rays switch off must clear the setting and also uncheck the sunrays toggle.
		screen.findViewById(R.id.settings_scene_toggle_rays).performClick();
		assertFalse(application.isRaysEnabled());
		assertFalse(((ToggleButton) screen.findViewById(R.id.scene_item_toggle_sunrays)).isChecked());
	}

	@Test
	public void theGyroscopeIsRefusedWithoutASensor() {
		FishSceneSettings screen = openFromMainScreen("Settings", FishSceneSettings.class);
		ToggleButton gyroscope = (ToggleButton) screen.findViewById(R.id.settings_scene_toggle_gyroscope);
		// The Robolectric sensor manager has no gyroscope here, so neither click may leave the
		// toggle or the setting on, and the refusal is shown as a toast.
		gyroscope.performClick();
		gyroscope.performClick();
		assertFalse(gyroscope.isChecked());
		assertFalse(application.isGyroscopeEnabled());
		assertEquals("Your device has no gyroscope", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sceneSettingsListTheCategoriesOfTheSceneFile() {
		ViewGroup categories = (ViewGroup) Robolectric.setupActivity(SceneSettings.class).findViewById(R.id.categories_container_left);
		// The scene file gives three categories in high resolution but two once high resolution is
		// off; toggling Bubbles adds BUBBLES_CATEGORY to the disabled set.
		assertEquals(3, categories.getChildCount());
		((View) showing(categories, "Bubbles").getParent()).findViewById(R.id.settings_item_toggle).performClick();
		assertTrue(application.getDisabledCategories().contains(FishApplication.BUBBLES_CATEGORY));

		application.setHighRes(false);
		categories = (ViewGroup) Robolectric.setupActivity(SceneSettings.class).findViewById(R.id.categories_container_left);
		assertEquals(2, categories.getChildCount());
	}

	@Test
	public void aSceneChosenBecomesCurrent() {
		SceneSelectionSettings screen = openFromMainScreen("Scenes", SceneSelectionSettings.class);
		((View) showing(screen.findViewById(R.id.scenes_container), "Lagoon").getParent()).performClick();
		assertEquals("lagoon", application.getCurrentScene().getName());
		assertTrue(screen.isFinishing());
	}
}
