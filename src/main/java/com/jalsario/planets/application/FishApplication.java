/*
 * onCreate publishes the instance, loads both catalogs from the assets and restores the settings
 * before it starts billing setup, so every getter has data before any store callback arrives. The
 * setters share one pattern: change the value in memory, commit it to the default shared
 * preferences, then call reloadCurrentScene so the screen and the scene listeners pick it up.
 * Billing and rewarded-video callbacks run the other way: they grow the purchase or unlock set,
 * store it and notify the billing listeners. The screen and the game are handed in from outside
 * through setCurrentScreen and setGame.
 */
package com.jalsario.planets.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.analytics.Tracker;
import com.jalsario.planets.wallpaper.AquariumScreen;
import com.jalsario.planets.wallpaper.AquariumWallpaper;
import com.jalsario.planets.wallpaper.FishGame;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.model.MyFishData;
import com.model.SceneInfo;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.unity3d.ads.android.IUnityAdsListener;
import com.vungle.publisher.VunglePub;
import com.windmill.wallpaper.library.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The wallpaper's application: the scene and fish catalogs, the current scene and the settings it
 * is drawn with, the fish selection, unlocks and purchases (all kept in preferences), and the game
 * and screen that draw them. The effect switches are one set of disabled category names.
 */
public abstract class FishApplication extends Application implements IUnityAdsListener,
		IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener {

	public static final int MAX_NUMBER_OF_FISHES = 20;

	/**
	 * These names are also the entries kept in the disabled set, so renaming one makes a switch
	 * stored under the old name stop matching.
	 */
	public static final String RAYS_CATEGORY = "rays_category";
	public static final String BUBBLES_CATEGORY = "bubbles_category";
	public static final String PLANKTON_CATEGORY = "plankton_category";
	public static final String FISHES_CATEGORY = "fishes_category";
	public static final String GYROSCOPE_CATEGORY = "gyroscope_category";

	/**
	 * Preference keys: CURRENT_SCENE holds a scene name, HIGH_RES holds a boolean and the other
	 * four hold string sets.
	 */
	private static final String CURRENT_SCENE = "currentScene";
	private static final String DISABLED_CATEGORIES = "disabledCategories";
	private static final String HIGH_RES = "highRes";
	private static final String SELECTED_FISHES = "selectedFishes";
	private static final String UNLOCKED_ITEMS = "unlockedItems";
	private static final String PURCHASES = "purchases";

	/**
	 * Set in onCreate; getInstance returns null until the application has been created.
	 */
	private static FishApplication instance;
	private static final Tracker tracker = new Tracker();

	private SharedPreferences preferences;
	private List<SceneInfo> scenes;
	private SceneInfo currentScene;
	private List<MyFishData> fishData;
	/**
	 * selectFishes clears and refills this list in place, so a list obtained from
	 * getFishesSelectedForScene stays current.
	 */
	private List<MyFishData> fishesSelectedForScene = new ArrayList<MyFishData>();
	/**
	 * These three sets are private copies of the stored values, and each change to them is
	 * followed by writeSet.
	 */
	private Set<String> disabledCategories;
	private Set<String> unlockedItems;
	private Set<String> purchases;

	private IabHelper iabHelper;
	private boolean billingOk;
	private VunglePub vunglePub = new VunglePub();
	/**
	 * Held until a rewarded video pays out; while it is null, a reward unlocks nothing.
	 */
	private String itemToUnlock;

	private FishGame game;
	/**
	 * Null until a screen registers, and while it is null reloadCurrentScene only notifies the
	 * listeners.
	 */
	private AquariumScreen currentScreen;
	private List<SceneChangeListener> sceneChangeListeners = new ArrayList<SceneChangeListener>();
	private List<FishBillingListener> fishBillingListeners = new ArrayList<FishBillingListener>();

	private List<ParseWallpaper> wallpapers = new ArrayList<ParseWallpaper>();
	private List<ParseImages> images = new ArrayList<ParseImages>();

	public static FishApplication getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that code run during the rest of startup can reach the application through
		// getInstance.
		instance = this;
		scenes = readCatalog("data/scenes.xml");
		fishData = readCatalog("data/fishes.xml");
		// Needs both catalogs, because it falls back to the first scene and picks the default
		// fishes from fishData.
		initWithPreferences();
		iabHelper = new IabHelper(this);
		// Setup is asynchronous: onIabSetupFinished reports the result and, on success, queries
		// the inventory.
		iabHelper.startSetup(this);
	}

	/**
	 * Reads the catalog in the assets: a list of scenes or of fishes.
	 */
	@SuppressWarnings("unchecked")
	private <T> List<T> readCatalog(String file) {
		XStream xstream = new XStream();
		// Denies every type, then allows back only primitives, strings, ArrayList and the two
		// catalog classes, so XStream rejects any other class named in the XML.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class, ArrayList.class, SceneInfo.class, MyFishData.class });
		// Both root elements map to ArrayList, so one method reads either catalog and the caller's
		// T only decides the cast.
		xstream.alias("scenes", ArrayList.class);
		xstream.alias("scene", SceneInfo.class);
		xstream.alias("fishes", ArrayList.class);
		xstream.alias("fish", MyFishData.class);
		// These fields are read from XML attributes rather than from child elements.
		for (String field : new String[] { "name", "downloadable" }) {
			xstream.useAttributeFor(SceneInfo.class, field);
		}
		for (String field : new String[] { "name", "productId", "unlockable", "scale" }) {
			xstream.useAttributeFor(MyFishData.class, field);
		}
		try {
			InputStream is = getAssets().open(file);
			try {
				// The cast is unchecked, and nothing here verifies that the elements match T.
				return (List<T>) xstream.fromXML(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			// A missing or unreadable asset makes onCreate fail.
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	/**
	 * Reads the settings from preferences. With nothing stored, the first scene is current, every
	 * effect is on and the free fishes are selected.
	 */
	public void initWithPreferences() {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default is set before the lookup, so a stored name that matches no scene keeps the
		// first scene.
		currentScene = scenes.get(0);
		String sceneName = preferences.getString(CURRENT_SCENE, currentScene.getName());
		// The loop has no break, so if two scenes shared a name the last one would win.
		for (SceneInfo scene : scenes) {
			if (scene.getName().equals(sceneName)) {
				currentScene = scene;
			}
		}
		disabledCategories = readSet(DISABLED_CATEGORIES);
		unlockedItems = readSet(UNLOCKED_ITEMS);
		purchases = readSet(PURCHASES);
		// This is null only when nothing was ever stored; a stored empty set is kept, so a user
		// who deselected every fish keeps none.
		Set<String> selected = preferences.getStringSet(SELECTED_FISHES, null);
		if (selected == null) {
			selected = new HashSet<String>();
			for (MyFishData fish : fishData) {
				// The default selection is every fish with no product and no unlock. It is not
				// written back, so it is worked out again on each start until the user changes the
				// selection.
				if (fish.getProductId() == null && !fish.isUnlockable()) {
					selected.add(fish.getName());
				}
			}
		}
		selectFishes(selected);
	}

	/**
	 * Selects the fishes of the catalog that the names name, in the catalog's order.
	 */
	private void selectFishes(Set<String> names) {
		// Names that are not in the catalog are dropped, and the result follows catalog order, not
		// the order of the set.
		fishesSelectedForScene.clear();
		for (MyFishData fish : fishData) {
			if (names.contains(fish.getName())) {
				fishesSelectedForScene.add(fish);
			}
		}
	}

	private Set<String> readSet(String key) {
		// Copied because the set returned by getStringSet must not be modified; a key that is
		// absent gives an empty set.
		return new HashSet<String>(preferences.getStringSet(key, Collections.<String>emptySet()));
	}

	private void writeSet(String key, Set<String> values) {
		// commit writes synchronously, and the copy keeps the stored set apart from later changes
		// in memory.
		preferences.edit().putStringSet(key, new HashSet<String>(values)).commit();
	}

	public abstract AquariumScreen createNewScreen(AquariumWallpaper aquariumWallpaper, SceneInfo sceneToChangeTo,
			FishGame game);

	public abstract Class getConfigActivityClass();

	public abstract Class getSceneSettingsActivityClass();

	/**
	 * Hands the current scene to the screen, which rebuilds itself on its next frame, and tells
	 * every listener.
	 */
	public void reloadCurrentScene() {
		if (currentScreen != null) {
			currentScreen.changeScene(currentScene);
		}
		// Iterates over a copy so that a listener may remove itself inside onSceneChanged.
		for (SceneChangeListener listener : new ArrayList<SceneChangeListener>(sceneChangeListeners)) {
			listener.onSceneChanged();
		}
	}

	public List<SceneInfo> getScenes() {
		return scenes;
	}

	public SceneInfo getCurrentScene() {
		return currentScene;
	}

	public void setCurrentScene(SceneInfo scene) {
		currentScene = scene;
		// Stored by name, which initWithPreferences matches against the catalog on the next start.
		preferences.edit().putString(CURRENT_SCENE, scene.getName()).commit();
		reloadCurrentScene();
	}

	/**
	 * Switches the effect that the category names on or off.
	 */
	public void settingChanged(String category, boolean enabled) {
		// Disabling a category that is already disabled, or enabling one that is already on,
		// changes nothing, but the set is still stored and the scene reloaded.
		if (enabled) {
			disabledCategories.remove(category);
		} else {
			disabledCategories.add(category);
		}
		writeSet(DISABLED_CATEGORIES, disabledCategories);
		reloadCurrentScene();
	}

	public Set<String> getDisabledCategories() {
		return disabledCategories;
	}

	/**
	 * An effect counts as enabled when its name is absent from the set, so every effect is on when
	 * nothing is stored.
	 */
	public boolean isRaysEnabled() {
		return !disabledCategories.contains(RAYS_CATEGORY);
	}

	public void setRaysEnabled(boolean enabled) {
		settingChanged(RAYS_CATEGORY, enabled);
	}

	public boolean isBubblesEnabled() {
		return !disabledCategories.contains(BUBBLES_CATEGORY);
	}

	public void setBubblesEnabled(boolean enabled) {
		settingChanged(BUBBLES_CATEGORY, enabled);
	}

	public boolean isPlanktonEnabled() {
		return !disabledCategories.contains(PLANKTON_CATEGORY);
	}

	public void setPlanktonEnabled(boolean enabled) {
		settingChanged(PLANKTON_CATEGORY, enabled);
	}

	public boolean isFishesEnabled() {
		return !disabledCategories.contains(FISHES_CATEGORY);
	}

	public void setFishesEnabled(boolean enabled) {
		settingChanged(FISHES_CATEGORY, enabled);
	}

	public boolean isGyroscopeEnabled() {
		return !disabledCategories.contains(GYROSCOPE_CATEGORY);
	}

	public void setGyroscopeEnabled(boolean enabled) {
		settingChanged(GYROSCOPE_CATEGORY, enabled);
	}

	public boolean isHighRes() {
		// With no stored value, high resolution is on unless the lowres_only resource is true.
		return preferences.getBoolean(HIGH_RES, !isLowresOnly());
	}

	public void setHighRes(boolean highRes) {
		preferences.edit().putBoolean(HIGH_RES, highRes).commit();
		reloadCurrentScene();
	}

	public boolean isLowresOnly() {
		return getResources().getBoolean(R.bool.lowres_only);
	}

	public boolean isPremium() {
		return getResources().getBoolean(R.bool.premium);
	}

	public List<MyFishData> getFishData() {
		return fishData;
	}

	/**
	 * The fish the user may put into the scene: all of them when premium, else those that come
	 * with no purchase and those whose purchase is made.
	 */
	public List<MyFishData> getAvailableFishData() {
		List<MyFishData> available = new ArrayList<MyFishData>();
		for (MyFishData fish : fishData) {
			// A fish with no product is always listed, unlockable ones included. A fish with
			// product p is listed once p is in purchases, which the inventory query and finished
			// purchases fill.
			if (isPremium() || fish.getProductId() == null || purchases.contains(fish.getProductId())) {
				available.add(fish);
			}
		}
		return available;
	}

	public List<MyFishData> getFishesSelectedForScene() {
		return fishesSelectedForScene;
	}

	/**
	 * Adds the fish to the scene's selection or takes it out.
	 */
	public void changeFishSelection(MyFishData fish, boolean selected) {
		// Rebuilt from the current selection, so only catalog names are carried into storage.
		Set<String> names = new HashSet<String>();
		for (MyFishData selectedFish : fishesSelectedForScene) {
			names.add(selectedFish.getName());
		}
		if (selected) {
			names.add(fish.getName());
		} else {
			names.remove(fish.getName());
		}
		// The names are stored before selectFishes, so preferences and memory agree. The list
		// follows catalog order: with a catalog of A, B, C, selecting C and then A gives A, C.
		writeSet(SELECTED_FISHES, names);
		selectFishes(names);
		reloadCurrentScene();
	}

	public Set<String> getCurrentlyUnlockedItems() {
		return unlockedItems;
	}

	public Set<String> getCurrentPurchases() {
		return purchases;
	}

	public boolean isBillingOk() {
		return billingOk;
	}

	public IabHelper getIABHelper() {
		return iabHelper;
	}

	@Override
	public void onIabSetupFinished(IabHelper.IabResult result) {
		// A failed setup leaves billingOk false and skips the inventory query, so the billing
		// listeners get no onInventoryRetrieved from it.
		billingOk = result.isSuccess();
		if (billingOk) {
			iabHelper.queryInventoryAsync(this);
		}
	}

	/**
	 * Takes the products that the store says are owned as purchased.
	 */
	@Override
	public void onQueryInventoryFinished(IabHelper.IabResult result, IabHelper.Inventory inventory) {
		if (result.isSuccess()) {
			// Only catalog products are recorded, and nothing is ever removed from purchases, so a
			// product stays purchased once it is recorded.
			for (MyFishData fish : fishData) {
				if (fish.getProductId() != null && inventory.hasPurchase(fish.getProductId())) {
					purchases.add(fish.getProductId());
				}
			}
			writeSet(PURCHASES, purchases);
		}
		// The listeners are told on success and on failure alike.
		for (FishBillingListener listener : new ArrayList<FishBillingListener>(fishBillingListeners)) {
			listener.onInventoryRetrieved();
		}
	}

	@Override
	public void onIabPurchaseFinished(IabHelper.IabResult result, IabHelper.Purchase purchase) {
		boolean paid = result.isSuccess();
		if (paid) {
			// The SKU is stored as it arrives, whether or not it belongs to a catalog fish.
			purchases.add(purchase.getSku());
			writeSet(PURCHASES, purchases);
		}
		for (FishBillingListener listener : new ArrayList<FishBillingListener>(fishBillingListeners)) {
			if (paid) {
				listener.onItemPurchased();
			} else {
				listener.onItemPurchaseFailed();
			}
		}
	}

	/**
	 * The item that the next rewarded video unlocks.
	 */
	public void setItemToUnlock(String item) {
		itemToUnlock = item;
	}

	private void unlockItem() {
		// With no item pending, a reward is ignored and no listener is told.
		if (itemToUnlock == null) {
			return;
		}
		unlockedItems.add(itemToUnlock);
		// Cleared before the listeners run, so a second reward unlocks nothing more until
		// setItemToUnlock is called again.
		itemToUnlock = null;
		writeSet(UNLOCKED_ITEMS, unlockedItems);
		for (FishBillingListener listener : new ArrayList<FishBillingListener>(fishBillingListeners)) {
			// Unlocks are reported through onItemPurchased, the same callback as a paid purchase.
			listener.onItemPurchased();
		}
	}

	/**
	 * Unity Ads: a video watched to its end unlocks the item asked for.
	 */
	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		// A skipped video gives nothing and leaves itemToUnlock pending for a later video.
		if (!skipped) {
			unlockItem();
		}
	}

	/**
	 * AdColony: a rewarded video unlocks the item asked for.
	 */
	public class VideoAdColonyListener implements AdColonyV4VCListener {

		@Override
		public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
			// This path has no skip flag, so only the reward's success decides the unlock.
			if (reward.success()) {
				unlockItem();
			}
		}
	}

	public void addSceneChangeListener(SceneChangeListener listener) {
		sceneChangeListeners.add(listener);
	}

	public void removeSceneChangeListener(SceneChangeListener listener) {
		sceneChangeListeners.remove(listener);
	}

	public void addFishBillingListener(FishBillingListener listener) {
		fishBillingListeners.add(listener);
	}

	public void setGame(FishGame game) {
		this.game = game;
	}

	public void setCurrentScreen(AquariumScreen screen) {
		this.currentScreen = screen;
	}

	public VunglePub getVunglePub() {
		return vunglePub;
	}

	public List<ParseWallpaper> getWallpapers() {
		return wallpapers;
	}

	public List<ParseImages> getImages() {
		return images;
	}
}
