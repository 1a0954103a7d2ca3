/*
 * Shows the settings screen for the current scene: its label, preview image and high-resolution
 * state, plus one toggle per content category found in that scene's XML description. At creation
 * the header is filled from the application object. The scene file is then parsed with an XStream
 * that accepts a limited set of types, and the distinct category names are collected from it. A
 * row is inflated for each name, in one column or, on extra-large landscape screens, split across
 * two containers. Toggle changes go back to the application through setHighRes or settingChanged.
 * Pause and resume forward to the ad SDKs for non-premium users.
 */
package com.jalsario.planets.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.badlogic.gdx.utils.StreamUtils;
import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jirbo.adcolony.AdColony;
import com.model.Category;
import com.model.FishesScene;
import com.model.Movement;
import com.model.MyAnimatedDecal;
import com.model.MyCameraInfo;
import com.model.MyDecalInfo;
import com.model.MyLight;
import com.model.MyModelInfo;
import com.model.MyParticleSystemInfo;
import com.model.MySceneConfig;
import com.model.Rotation;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.unity3d.ads.android.UnityAds;
import com.windmill.wallpaper.library.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SceneSettings extends Activity {

	/**
	 * Name of the scene description file inside each scene's folder, whether that folder is in
	 * assets or internal storage.
	 */
	private static final String SCENE_XML_FILENAME = "scene.xml";

	private static final String GOOGLE_ANALYTICS_SCREEN_NAME = "Scene Settings Screen";

	/**
	 * Relative prefix used both under getFilesDir() for downloadable scenes and as an assets path
	 * for bundled ones.
	 */
	public static final String ASSETS_DATA_FOLDER_PATH = "data/";

	private ImageView sceneImage1;
	private TextView sceneName;
	private RadioGroup group;
	/**
	 * Filled by loadSceneData and read by getCategories, so it must be loaded before categories
	 * are collected.
	 */
	private FishesScene currentSceneData;
	private LinearLayout settingsContainer;

	private FishApplication application;
	private ToggleButton highresButton;

	private LinearLayout categoriesContainerLeft;
	private LinearLayout categoriesContainerRight;

	/**
	 * One listener is shared by all category toggles; it finds the category through the button's
	 * tag.
	 */
	private CategorySettingsClickListener categoryClickListener = new CategorySettingsClickListener();
	private Tracker tracker;
	private RelativeLayout highResolutionItem;
	/**
	 * Read-only indicator kept equal to the high-res state; it is disabled in onCreate and updated
	 * by refresh and by the high-res listener.
	 */
	ToggleButton toggleHd;
	SharedPreferences sharedPreferences;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		settingsContainer = (LinearLayout) findViewById(R.id.settings_container);
		highResolutionItem = (RelativeLayout) findViewById(R.id.highResolutionItem);
		categoriesContainerLeft = (LinearLayout) findViewById(R.id.categories_container_left);
		categoriesContainerRight = (LinearLayout) findViewById(R.id.categories_container_right);

		BugSenseHandler.leaveBreadcrumb(getClass().getSimpleName() + "OnCreate()");

		tracker = FishApplication.getTracker();
		tracker.setScreenName(GOOGLE_ANALYTICS_SCREEN_NAME);

		application = FishApplication.getInstance();

		sceneName = (TextView) findViewById(R.id.settings_scene_name);

		sceneImage1 = (ImageView) findViewById(R.id.settings_scene_preview1);

		toggleHd = (ToggleButton) findViewById(R.id.scene_item_toggle_hd);
		toggleHd.setEnabled(false);

		highresButton = (ToggleButton) findViewById(R.id.settings_scene_toggle_highres);

		// Runs before the high-res listener is attached, so its setChecked call does not send an
		// analytics event or call setHighRes again.
		refresh();

		// The scene file read here depends on isHighRes() at this moment, so the categories listed
		// come from the low-res or high-res variant then in effect.
		addCategoryBasedSettings();

		// When only low resolution exists, both the HD indicator and the high-res row are hidden.
		if (application.isLowresOnly()) {
			toggleHd.setVisibility(View.GONE);
			highResolutionItem.setVisibility(View.GONE);
		}

		highresButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Scene settings change")
						.setAction(
								"Scene settings changed. Scene="
										+ application.getCurrentScene().getName() + "  Setting: highres=" + isChecked)
						.build());
				BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene="
						+ application.getCurrentScene().getName() + "  Setting: highres=" + isChecked);

				// Mirrors the new state on the indicator before storing it in the application.
				toggleHd.setChecked(isChecked);
				application.setHighRes(isChecked);
			}
		});
	}

	private void addCategoryBasedSettings() {
		// Must run first: getCategories iterates currentSceneData.
		loadSceneData();

		List<String> listCategories = new ArrayList<String>();
		// Copies the set into a list for index access; the order is the HashSet iteration order,
		// not alphabetical.
		listCategories.addAll(getCategories());

		final int marginInPixels = (int) getResources().getDimension(R.dimen.padding_medium);
		final int marginInPixelsHorizontal = (int) getResources().getDimension(R.dimen.padding_big);

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = marginInPixels;

		// Two columns are used only on extra-large screens that are not in portrait orientation;
		// all other cases fall through to a single column.
		if (isBigScreen() && !isPortrait()) {
			LayoutParams lpRight = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lpRight.topMargin = marginInPixels;
			lpRight.rightMargin = marginInPixelsHorizontal;

			// The high-res row also gets the extra right margin so it lines up with the second
			// column.
			highResolutionItem.setLayoutParams(lpRight);

			categoriesContainerRight.setVisibility(View.VISIBLE);
			// double list, two lists
			for (int i = 0; i < listCategories.size(); i += 2) {

				// Even indices go to the right container and odd ones to the left; with 5
				// categories, items 0, 2 and 4 go right and 1 and 3 go left.
				String itemRight = listCategories.get(i);
				View itemRightAsLayout = createSettingsItem(itemRight);
				categoriesContainerRight.addView(itemRightAsLayout, lp);

				// Guards the last step when the count is odd, where index i + 1 does not exist.
				if (listCategories.size() > i + 1) {
					String itemLeft = listCategories.get(i + 1);
					View itemLeftAsLayout = createSettingsItem(itemLeft);
					categoriesContainerLeft.addView(itemLeftAsLayout, lpRight);
				}
			}
		} else {
			// one row
			for (String category : listCategories) {
				// Single-column case: every category goes into the left container with the plain
				// top-margin params.
				View itemAsView = createSettingsItem(category);
				categoriesContainerLeft.addView(itemAsView, lp);

			}
		}
	}

	private View createSettingsItem(String category) {
		LayoutInflater layoutInflater = getLayoutInflater();
		// Inflated without a parent; the caller supplies the layout params through addView.
		View settingsItem = layoutInflater.inflate(R.layout.settings_item, null);

		TextView settingsName = (TextView) settingsItem.findViewById(R.id.settings_item_text);
		ToggleButton settingsToggle = (ToggleButton) settingsItem.findViewById(R.id.settings_item_toggle);

		// The category name doubles as a string resource name; getIdentifier returns 0 when no
		// such resource exists, so every category needs a matching string.
		settingsName.setText(getString(getResources().getIdentifier(category, "string", getPackageName())));
		// The tag is how CategorySettingsClickListener knows which category a toggle controls.
		settingsToggle.setTag(category);

		// Initial state: a disabled category shows off; the gyroscope shows on only if the device
		// reports a gyroscope sensor; any other category shows on.
		if (application.getDisabledCategories().contains(category)) {
			settingsToggle.setChecked(false);
		} else {
			if (category.equals(FishApplication.GYROSCOPE_CATEGORY)) {
				final SensorManager sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

				boolean supported = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
				if (supported) {
					settingsToggle.setChecked(true);
				} else {
					settingsToggle.setChecked(false);
				}

			} else {
				settingsToggle.setChecked(true);
			}
		}

		// Attached after the initial setChecked calls, so building the list never triggers
		// settingChanged.
		settingsToggle.setOnCheckedChangeListener(categoryClickListener);

		return settingsItem;
	}

	private boolean isBigScreen() {
		// Masks the size bits out of screenLayout and compares them with the extra-large constant.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	private boolean isPortrait() {
		int orientation = getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Gathers category names from animated decals, models, particle systems and static decals,
	 * skipping entries with no category. The gyroscope category is always added, so the set is
	 * never empty. The set removes duplicates: two models in category "fish" give one "fish"
	 * entry.
	 */
	private Set<String> getCategories() {
		Set<String> result = new HashSet<String>();

		MyAnimatedDecal[] decals = currentSceneData.getAnimatedDecals();
		for (MyAnimatedDecal decal : decals) {
			if (decal.getCategory() != null) {
				result.add(decal.getCategory().getName());
			}
		}
		MyModelInfo[] models = currentSceneData.getModels();
		for (MyModelInfo model : models) {
			if (model.getCategory() != null) {
				result.add(model.getCategory().getName());
			}
		}
		MyParticleSystemInfo[] particleSystems = currentSceneData.getParticleSystems();
		for (MyParticleSystemInfo particleSystemInfo : particleSystems) {
			if (particleSystemInfo.getCategory() != null) {
				result.add(particleSystemInfo.getCategory().getName());
			}
		}
		result.add(FishApplication.GYROSCOPE_CATEGORY);

		List<MyDecalInfo> staticDecals = currentSceneData.getStaticDecals();
		for (MyDecalInfo decal : staticDecals) {
			if (decal.getCategory() != null) {
				result.add(decal.getCategory().getName());
			}
		}
		return result;
	}

	private void loadSceneData() {
		// Starts from denying every type, then allows null, primitives, arrays, String, ArrayList
		// and anything under com.model, so the XML can only instantiate those classes.
		XStream xstream = new XStream();
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class, ArrayList.class });
		xstream.allowTypesByWildcard(new String[] { "com.model.**" });
		// Elements with no matching field are skipped instead of making parsing fail.
		xstream.ignoreUnknownElements();
		// Maps XML element names to classes; several list wrappers ("lights", "rays", "plankton"
		// and others) all become ArrayList.
		xstream.alias("scene", FishesScene.class);
		xstream.alias("lights", ArrayList.class);
		xstream.alias("light", MyLight.class);
		xstream.alias("particleSystems", ArrayList.class);
		xstream.alias("plankton", ArrayList.class);
		xstream.alias("particleSystem", MyParticleSystemInfo.class);
		xstream.alias("staticDecals", ArrayList.class);
		xstream.alias("decal", MyDecalInfo.class);
		xstream.alias("animatedDecals", ArrayList.class);
		xstream.alias("rays", ArrayList.class);
		xstream.alias("animatedDecal", MyAnimatedDecal.class);
		xstream.alias("models", ArrayList.class);
		xstream.alias("model", MyModelInfo.class);
		xstream.alias("cameraInfo", MyCameraInfo.class);
		xstream.alias("sceneConfig", MySceneConfig.class);
		xstream.alias("category", Category.class);

		// Fields registered with useAttributeFor are read from XML attributes on the element
		// rather than from child elements.
		xstream.useAttributeFor(MySceneConfig.class, "minX");
		xstream.useAttributeFor(MySceneConfig.class, "maxX");

		xstream.useAttributeFor(MyModelInfo.class, "maxAnimationSpeed");
		xstream.useAttributeFor(MyModelInfo.class, "minAnimationSpeed");
		xstream.useAttributeFor(MyModelInfo.class, "maxIntervalLength");
		xstream.useAttributeFor(MyModelInfo.class, "minIntervalLength");

		xstream.useAttributeFor(MyLight.class, "x");
		xstream.useAttributeFor(MyLight.class, "y");
		xstream.useAttributeFor(MyLight.class, "z");
		xstream.useAttributeFor(MyLight.class, "red");
		xstream.useAttributeFor(MyLight.class, "green");
		xstream.useAttributeFor(MyLight.class, "blue");
		xstream.useAttributeFor(MyLight.class, "intensity");

		xstream.useAttributeFor(MyParticleSystemInfo.class, "file");
		xstream.useAttributeFor(MyParticleSystemInfo.class, "x");
		xstream.useAttributeFor(MyParticleSystemInfo.class, "y");
		xstream.useAttributeFor(MyParticleSystemInfo.class, "z");
		xstream.useAttributeFor(MyParticleSystemInfo.class, "scale");

		xstream.useAttributeFor(MyDecalInfo.class, "name");
		xstream.useAttributeFor(MyDecalInfo.class, "width");
		xstream.useAttributeFor(MyDecalInfo.class, "height");
		xstream.useAttributeFor(MyDecalInfo.class, "x");
		xstream.useAttributeFor(MyDecalInfo.class, "y");
		xstream.useAttributeFor(MyDecalInfo.class, "z");
		xstream.useAttributeFor(MyDecalInfo.class, "repeat");
		xstream.useAttributeFor(MyDecalInfo.class, "transparent");
		xstream.useAttributeFor(MyDecalInfo.class, "initRotationAngleX");
		xstream.useAttributeFor(MyDecalInfo.class, "initRotationAngleY");
		xstream.useAttributeFor(MyDecalInfo.class, "initRotationAngleZ");

		xstream.useAttributeFor(MyAnimatedDecal.class, "name");
		xstream.useAttributeFor(MyAnimatedDecal.class, "width");
		xstream.useAttributeFor(MyAnimatedDecal.class, "height");
		xstream.useAttributeFor(MyAnimatedDecal.class, "x");
		xstream.useAttributeFor(MyAnimatedDecal.class, "y");
		xstream.useAttributeFor(MyAnimatedDecal.class, "z");
		xstream.useAttributeFor(MyAnimatedDecal.class, "animationType");
		xstream.useAttributeFor(MyAnimatedDecal.class, "animationValueFrom");
		xstream.useAttributeFor(MyAnimatedDecal.class, "animationValueTo");
		xstream.useAttributeFor(MyAnimatedDecal.class, "durationFrom");
		xstream.useAttributeFor(MyAnimatedDecal.class, "durationTo");

		xstream.useAttributeFor(FishesScene.class, "name");

		xstream.useAttributeFor(MyModelInfo.class, "x");
		xstream.useAttributeFor(MyModelInfo.class, "y");
		xstream.useAttributeFor(MyModelInfo.class, "z");
		xstream.useAttributeFor(MyModelInfo.class, "scale");
		xstream.useAttributeFor(MyModelInfo.class, "initRotationX");
		xstream.useAttributeFor(MyModelInfo.class, "initRotationY");
		xstream.useAttributeFor(MyModelInfo.class, "initRotationZ");
		xstream.useAttributeFor(MyModelInfo.class, "initRotationAngle");
		xstream.useAttributeFor(MyModelInfo.class, "model");

		xstream.alias("rotation", Rotation.class);
		xstream.useAttributeFor(Rotation.class, "axisX");
		xstream.useAttributeFor(Rotation.class, "axisY");
		xstream.useAttributeFor(Rotation.class, "axisZ");
		xstream.useAttributeFor(Rotation.class, "rotationSpeed");

		xstream.alias("movement", Movement.class);
		xstream.useAttributeFor(Movement.class, "startMaxY");
		xstream.useAttributeFor(Movement.class, "startMinY");
		xstream.useAttributeFor(Movement.class, "startX");
		xstream.useAttributeFor(Movement.class, "endX");
		xstream.useAttributeFor(Movement.class, "maxZ");
		xstream.useAttributeFor(Movement.class, "minZ");
		xstream.useAttributeFor(Movement.class, "endMaxY");
		xstream.useAttributeFor(Movement.class, "endMinY");
		xstream.useAttributeFor(Movement.class, "minInterval");
		xstream.useAttributeFor(Movement.class, "maxInterval");
		xstream.useAttributeFor(Movement.class, "speedMin");
		xstream.useAttributeFor(Movement.class, "speedMax");

		xstream.useAttributeFor(MyCameraInfo.class, "shouldRotate");
		xstream.useAttributeFor(MyCameraInfo.class, "lookAtX");
		xstream.useAttributeFor(MyCameraInfo.class, "lookAtY");
		xstream.useAttributeFor(MyCameraInfo.class, "lookAtZ");

		xstream.useAttributeFor(Category.class, "name");

		// The stream is closed in finally, so it is released even when fromXML throws.
		InputStream is = getStream();
		try {
			currentSceneData = (FishesScene) xstream.fromXML(is);
		} finally {
			StreamUtils.closeQuietly(is);
		}

	}

	private InputStream getStream() {
		// Builds the folder name. For example, scene name "ocean" without high res becomes
		// "ocean_lowres", read from data/ocean_lowres/scene.xml in assets, or from the same path
		// under getFilesDir() if the scene is downloadable.
		String sceneToLoad = application.getCurrentScene().getName();
		if (!application.isHighRes()) {
			sceneToLoad = sceneToLoad + "_lowres";
		}
		InputStream is = null;
		try {
			if (application.getCurrentScene().isDownloadable()) {
				is = new FileInputStream(getFilesDir() + "/" + ASSETS_DATA_FOLDER_PATH + sceneToLoad + "/"
						+ SCENE_XML_FILENAME);
			} else {
				is = getAssets().open(ASSETS_DATA_FOLDER_PATH + sceneToLoad + "/" + SCENE_XML_FILENAME);
			}
		} catch (FileNotFoundException e) {
			// On either exception the stack trace is printed and null is returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	private void refresh() {
		// Fills the header from the current scene and sets both high-res controls from the stored
		// state.
		sceneName.setText(application.getCurrentScene().getLabel(getApplicationContext()));

		int layer = application.getCurrentScene().getPreviewLayer(getApplicationContext());
		sceneImage1.setImageResource(layer);

		highresButton.setChecked(application.isHighRes());
		toggleHd.setChecked(application.isHighRes());
	}

	/**
	 * openScenes and openSettings both start SceneSelectionSettings; the View argument is not
	 * used.
	 */
	public void openScenes(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SceneSelectionSettings.class);
		startActivity(intent);
	}

	public void openSettings(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SceneSelectionSettings.class);
		startActivity(intent);
	}

	/**
	 * Handles every category toggle and forwards the new state to the application.
	 */
	private class CategorySettingsClickListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String category = (String) buttonView.getTag();
			// A gyroscope toggle is checked against the device. If the sensor is missing, a toast
			// is shown, the button is reset to off and isChecked is forced false, so the stored
			// setting stays off whatever the user tapped.
			if (category.equals(FishApplication.GYROSCOPE_CATEGORY)) {
				final SensorManager sensorManager = (SensorManager) SceneSettings.this
						.getSystemService(SENSOR_SERVICE);

				boolean supported = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
				if (supported) {
					// Sets the value the button already has, so no further change callback fires.
					buttonView.setChecked(isChecked);
				} else {
					Toast.makeText(SceneSettings.this, getResources().getString(R.string.gyroscope_not_support),
							Toast.LENGTH_SHORT).show();
					buttonView.setChecked(false);
					isChecked = false;
				}
			}
			// Reached for every category, including the gyroscope after its check.
			application.settingChanged(category, isChecked);
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// The ad SDKs are paused and resumed only for non-premium users. onResume also hands the
		// current activity to UnityAds.
		if (!application.isPremium()) {
			AdColony.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!application.isPremium()) {
			AdColony.resume(this);
			// Unity
			UnityAds.changeActivity(this);
		}
	}

}
