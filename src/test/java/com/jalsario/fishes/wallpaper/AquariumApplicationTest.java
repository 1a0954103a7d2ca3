/*
 * Robolectric tests of AquariumApplication. They check that settings, purchases and unlocks are
 * stored and still there when a fresh instance is built over the same base context. They also
 * check that the fish count is clamped, and that listeners hear each change. Listener events are
 * collected as strings in heard.
 */
package com.jalsario.fishes.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.jalsario.planets.application.BuyClickListener;
import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.application.FishBillingListener;
import com.jalsario.planets.application.SceneChangeListener;
import com.model.MyFishData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AquariumApplicationTest {
	private final AquariumApplication application = (AquariumApplication) RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance for each method, so heard starts empty in every test.
	 */
	private final List<String> heard = new ArrayList<String>();

	private final FishBillingListener billingListener = new FishBillingListener() {
		public void onInventoryRetrieved() {
			heard.add("inventory");
		}

		public void onItemPurchased() {
			heard.add("purchased");
		}

		// Downloads are not recorded, so no test expects them.
		public void onItemDownloaded() {
		}

		public void onItemPurchaseFailed() {
			heard.add("failed");
		}
	};

	/** The application as the system makes it anew, over the same stored preferences. */
	private AquariumApplication restart() {
		AquariumApplication restarted = new AquariumApplication();
		// Attaching the running application's base context lets the new instance read the same
		// stored preferences. onCreate then loads them and, as the first test checks, makes the
		// new instance the one getInstance returns.
		ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
				ClassParameter.from(Context.class, application.getBaseContext()));
		restarted.onCreate();
		return restarted;
	}

	private MyFishData fish(String name) {
		for (MyFishData fish : application.getFishData()) {
			if (fish.getName().equals(name)) {
				return fish;
			}
		}
		// A name missing from the catalog fails the test with that name as the message.
		throw new AssertionError(name);
	}

	@Test
	public void settingsSurviveARestartAndReachTheListeners() {
		application.addSceneChangeListener(new SceneChangeListener() {
			public void onSceneChanged() {
				heard.add("scene " + application.getCurrentScene().getName());
			}
		});
		application.setRaysEnabled(false);
		application.settingChanged(FishApplication.BUBBLES_CATEGORY, false);
		application.settingChanged(FishApplication.BUBBLES_CATEGORY, true);
		application.setHighRes(false);
		application.changeFishSelection(fish("angelfish"), true);
		application.changeFishSelection(fish("clownfish"), false);
		application.setNumberOfFish(5);
		application.setCurrentScene(application.getScenes().get(1));
		// The 8 events are one for each of the 8 calls above, with the bubbles switch counted
		// twice. Every setting change reaches the scene listener, and the last one reports scene
		// index 1, lagoon.
		assertEquals(8, heard.size());
		assertEquals("scene lagoon", heard.get(7));

		AquariumApplication restarted = restart();
		assertTrue(FishApplication.getInstance() == restarted);
		assertFalse(restarted.isRaysEnabled());
		assertTrue(restarted.isBubblesEnabled());
		assertFalse(restarted.isHighRes());
		assertEquals("lagoon", restarted.getCurrentScene().getName());
		// bluetang is selected though it is never set here. clownfish is gone after being
		// deselected, and angelfish, added later, comes after bluetang.
		assertEquals("[bluetang, angelfish]", names(restarted.getFishesSelectedForScene()));
		assertEquals(5, restarted.getNumberOfFish());
	}

	private static String names(List<MyFishData> fishes) {
		List<String> names = new ArrayList<String>();
		for (MyFishData fish : fishes) {
			names.add(fish.getName());
		}
		return names.toString();
	}

	@Test
	public void fishCountStaysBetweenNoneAndTheMost() {
		// −1 is stored as 0, and MAX + 1 as MAX. The second check runs after a restart, so the
		// clamped value is what gets stored.
		application.setNumberOfFish(-1);
		assertEquals(0, application.getNumberOfFish());
		application.setNumberOfFish(FishApplication.MAX_NUMBER_OF_FISHES + 1);
		assertEquals(FishApplication.MAX_NUMBER_OF_FISHES, restart().getNumberOfFish());
	}

	@Test
	public void fishPackIsBoughtOnlyWhenPaid() {
		application.addFishBillingListener(billingListener);
		View buyButton = new View(application);
		// The view's tag is the product id that the click listener buys.
		buyButton.setTag("fishpack1");
		buyButton.setOnClickListener(new BuyClickListener(Robolectric.setupActivity(FishSelectionSettings.class)));

		// The first click fails because the product is not owned: only "failed" is heard, and no
		// purchase is recorded.
		buyButton.performClick();
		assertEquals("[failed]", heard.toString());
		assertFalse(application.getCurrentPurchases().contains("fishpack1"));

		// markOwned makes the next purchase of this id succeed, which adds "purchased" and stores
		// it.
		application.getIABHelper().markOwned("fishpack1");
		buyButton.performClick();
		assertEquals("[failed, purchased]", heard.toString());
		assertTrue(restart().getCurrentPurchases().contains("fishpack1"));
	}

	@Test
	public void aVideoWatchedToItsEndUnlocksTheFishAskedFor() {
		application.addFishBillingListener(billingListener);
		application.setItemToUnlock("angelfish");
		// With true, the video does not unlock the fish and no event is heard. With false, the
		// next call unlocks the fish set by setItemToUnlock, reports it as "purchased", and keeps
		// it across a restart.
		application.onVideoCompleted("reward", true);
		assertFalse(application.getCurrentlyUnlockedItems().contains("angelfish"));

		application.onVideoCompleted("reward", false);
		assertEquals("[purchased]", heard.toString());
		assertTrue(restart().getCurrentlyUnlockedItems().contains("angelfish"));
	}
}
