/*
 * Shows the settings home screen: the current scene's name and preview, buttons that open other
 * screens, live wallpaper setup, promo banners and a self-advancing slideshow of other wallpapers.
 * A ParseAsyncTask runs from onCreate, and each progress update calls setUpSlides. setUpSlides
 * builds an ImagePagerAdapter, puts a FixedSpeedScroller into the pager's private scroller field
 * by reflection, and starts a Timer whose RemindTask moves the pager one page per tick on the main
 * thread. Arrow clicks cancel that timer, switch to the default scroller, move one page and
 * restart the timer with a shorter delay. The activity registers as a scene listener in onCreate
 * and unregisters in onDestroy, and refreshes its scene views on onStart and on every scene
 * change.
 */
package com.jalsario.planets.application;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusOneButton;
import com.jirbo.adcolony.AdColony;
import com.model.AppRater;
import com.jalsario.planets.utils.FixedSpeedScroller;
import com.jalsario.planets.utils.LoopViewPager;
import com.jalsario.planets.wallpaper.AquariumWallpaper;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.android.UnityAds;
import com.windmill.wallpaper.library.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainSettings extends Activity implements SceneChangeListener {
	private static final String GOOGLE_ANALYTICS_SCREEN_NAME = "Main Screen";
	/**
	 * onActivityResult opens the rate dialog only for this request code.
	 */
	private static final int PLUS_CLICKED_FROM_DIALOG = 1001;
	private ImageView sceneImage1;
	private TextView sceneName;
	private Button settingsButton;
	/** Some explanitory text */
	private TextView plusOneText;
	private FishApplication application;
	private View proBanner;
	private View proBannerImage;
	private View moreAppsImage;
	private Tracker tracker;

	PlusOneButton plusOneButton;
	private static final int REQUEST_CODE = 0;
	private String applicationName;

	// cross-promo
	public static final String PUBLISHER_PAGE_URL = "market://search?q=pub:examplepub";
	private RelativeLayout parseWallpaperContainer;
	private ImageView arrowLeft;
	private ImageView arrowRight;
	/**
	 * Both lists are reloaded from the application on each setUpSlides call. RemindTask reads
	 * parseWallpapers, which is non-null once a slideshow timer has been created.
	 */
	private List<ParseWallpaper> parseWallpapers;
	private ParseAsyncTask parseAsyncTask;
	private List<ParseImages> parseImages;
	private LoopViewPager parseImageViewPager;
	private ImagePagerAdapter imagePagerAdapter;
	/**
	 * Index of the page last selected or advanced to. onPageSelected and RemindTask both write it.
	 */
	private int imagePosition = 0;
	/**
	 * Null while no slideshow is scheduled. pageSwitcher creates a timer only while this is null,
	 * and the arrow listeners act only while it is not.
	 */
	private Timer timer;
	/**
	 * normalScroller is what arrow clicks put into the pager. fixedSpeedScroller is what
	 * setUpSlides installs and each timer tick restores.
	 */
	private Scroller normalScroller;
	private FixedSpeedScroller fixedSpeedScroller;
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();

	private SlidesOnClickListener slidesOnClickListener = new SlidesOnClickListener();
	private OnRightArrowClickListener onRightArrowClickListener = new OnRightArrowClickListener();
	private OnLeftArrowClickListener onLeftArrowClickListener = new OnLeftArrowClickListener();
	private OnImagePageChangeListener onImagePageChangeListener = new OnImagePageChangeListener();
	private RadioGroup group;

	/**
	 * Reflective handle to ViewPager's private mScroller field, set in setUpSlides and used by the
	 * arrows and RemindTask to swap scrollers.
	 */
	private Field scrollerField;

	SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_main);

		this.application = FishApplication.getInstance();
		normalScroller = new Scroller(this);

		// onProgressUpdate runs on the main thread, queued behind this onCreate, so the views
		// looked up below exist before setUpSlides uses them. The slides are rebuilt each time the
		// task publishes progress.
		parseAsyncTask = new ParseAsyncTask() {

			@Override
			protected void onProgressUpdate(Void... values) {
				setUpSlides();
			}
		};
		parseAsyncTask.execute();

		// If we are the free version, we are going to setup Ad service
		if (!application.isPremium()) {
			// Ad SDKs are set up only for the free build. onPause and onResume pause and resume
			// them under the same check.
			AdColony.configure(this, "version:1.2.1,store:google",
					getString(R.string.adcolony_app_id),
					getString(R.string.adcolony_zone1_key));

			AdColony.addV4VCListener(application.new VideoAdColonyListener());

			// UNITY ADS
			UnityAds.init(this, this.getResources().getString(R.string.unity_ad_key),
					application);
	
		}
	
		BugSenseHandler
				.leaveBreadcrumb(this.getClass().getSimpleName() + "OnCreate()");
		applicationName = getResources().getString(R.string.app_name);

		this.sceneName = (TextView) findViewById(R.id.settings_main_scene_name);
		this.plusOneText = (TextView) findViewById(R.id.plus_one_text);
		this.sceneImage1 = (ImageView) findViewById(R.id.settings_scene_preview1);

		parseWallpaperContainer = (RelativeLayout) findViewById(R.id.parseWallpaperContainer);
		arrowLeft = (ImageView) findViewById(R.id.arrow_left);
		arrowRight = (ImageView) findViewById(R.id.arrow_right);
		arrowRight.setOnClickListener(onRightArrowClickListener);
		arrowLeft.setOnClickListener(onLeftArrowClickListener);

		this.settingsButton = (Button) this.findViewById(R.id.settings_main_scene_settings_button);

		Resources res = getResources();
		String text = String.format(res.getString(R.string.google_plus_one_text),
				res.getString(R.string.app_name));
		plusOneText.setText(text);

		// Paired with removeSceneChangeListener in onDestroy. Until then every scene change calls
		// refresh.
		this.application.addSceneChangeListener(this);

		// A resource flag decides whether the config page container is shown.
		if (getResources().getBoolean(R.bool.display_config_page))
			this.findViewById(R.id.config_page_container).setVisibility(View.VISIBLE);

		this.proBanner = findViewById(R.id.settings_main_pro_banner);
		this.proBannerImage = findViewById(R.id.settings_pro_banner_preview);
		if ((!application.isPremium())
				&& getResources().getBoolean(R.bool.display_pro_app)) {

			this.proBannerImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tracker.send(new HitBuilders.EventBuilder().setCategory("Banner")
							.setAction("Scenes screen Pro-banner clicked!").build());
					BugSenseHandler.sendEvent("new Pro-banner clicked!");
					Crashlytics
							.log("new Pro-banner clicked!");
					// Try and launch the PRO application on the market,
					// otherwise
					// launch it in a browser page instead.
					String packageName = getPackageName();
					// Switch from FREE -> PRO application here.
					// Assumes that the ".pro" text is in the package name
					packageName = packageName.replace(".wallpaper", ".pro.wallpaper");
					// The package name change above turns, for example, "x.wallpaper" into
					// "x.pro.wallpaper" and leaves a name without ".wallpaper" as it is. The
					// market URI is tried first, and the web store page opens when no app handles
					// it.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + packageName)));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ packageName)));
					}

				}

			});
		}
		else {
			// Premium users, and builds with display_pro_app off, never see the pro banner.
			this.proBanner.setVisibility(View.GONE);

		}

		this.moreAppsImage = findViewById(R.id.settings_more_apps_banner_preview);
		this.moreAppsImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				tracker.send(new HitBuilders.EventBuilder().setCategory("Banner")
						.setAction("Main screen 'More Apps' clicked!").build());
				BugSenseHandler.sendEvent("More Apps banner clicked!");
				Crashlytics.log("More Apps banner clicked!");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getResources().getString(
						R.string.publisher_page_url)));
				startActivity(intent);

			}
		});

		// Assigned after the click listeners above, which read it only when a click happens.
		this.tracker = FishApplication.getTracker();
		// Issue Google Analytics screen reference here
		if (tracker != null) {
			tracker.setScreenName(GOOGLE_ANALYTICS_SCREEN_NAME);
		}

		AppRater.app_launched(this);

		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

	}

	/**
	 * Uses the same market-then-web fallback as the pro banner, with a fixed referrer parameter
	 * added to both URLs.
	 */
	private void openGooglePlay(final String packId) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + packId + "&referrer=example_promo")));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + packId
							+ "&referrer=example_promo")));
		}

	}

	/**
	 * Does nothing when either list is null or empty. Otherwise it shows the container, wires the
	 * pager, sets a new adapter, installs the fixed-speed scroller and starts the timer. The first
	 * call with pageSwitcher(0, 4) moves pages at 0 s, 4 s, 8 s and so on.
	 */
	private void setUpSlides() {
		parseWallpapers = application.getWallpapers();
		parseImages = application.getImages();
		if (parseWallpapers == null || parseWallpapers.isEmpty()) {
		}
		else if (parseImages == null || parseImages.isEmpty()) {
		}

		else {
			// When several images belong to one wallpaper, the shuffle decides which one
			// getWallpaperImage finds first.
			Collections.shuffle(parseImages);
			parseWallpaperContainer.setVisibility(RelativeLayout.VISIBLE);
			// The page listener and fixed-speed scroller are made only on the first call. Later
			// calls reuse them with a fresh adapter.
			if (parseImageViewPager == null) {
				parseImageViewPager = (LoopViewPager) findViewById(R.id.parse_wallpaper_view_pager);
				parseImageViewPager.setOnPageChangeListener(onImagePageChangeListener);
				parseImageViewPager.setOnTouchListener(null);
				// fixed speed scroller is to set the speed of switching images
				// for better effect
				fixedSpeedScroller = new FixedSpeedScroller(parseImageViewPager.getContext(),
						interpolator);
			}

			imagePagerAdapter = new ImagePagerAdapter(parseWallpapers, parseImages);
			parseImageViewPager.setAdapter(imagePagerAdapter);
			try {
				// If the field is not found, the exception is printed and the pager keeps its own
				// scroller.
				scrollerField = ViewPager.class.getDeclaredField("mScroller");
				scrollerField.setAccessible(true);
				scrollerField.set(parseImageViewPager, fixedSpeedScroller);
			}
			catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// Has no effect while a timer already runs, for example on a second progress update.
			pageSwitcher(0, 4);

		}
	}

	private class OnImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			imagePosition = position;
		}

	}

	/**
	 * Gives one page per wallpaper. adapterImages is filled at construction in wallpaper order, so
	 * index i holds wallpaper i's image or null.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private List<ParseWallpaper> wallpapers;
		private ParseImages currentImage;
		// we have the same size list as on adapter but some items can be null
		private List<ParseImages> adapterImages = new ArrayList<ParseImages>();

		private ImagePagerAdapter(List<ParseWallpaper> wallpapers, List<ParseImages> parseImages) {
			this.wallpapers = wallpapers;
			for (ParseWallpaper parseWallpaper : wallpapers) {
				adapterImages.add(getWallpaperImage(parseWallpaper, parseImages));
			}
		}

		@Override
		public int getCount() {
			return wallpapers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.settings_main_view_pager_content, null);

			ImageView wallpapersImage = (ImageView) view.findViewById(R.id.parse_wallpaper_image);
			TextView wallpapersTitle = (TextView) view.findViewById(R.id.parse_wallpaper_name);

			// When no image matched, Picasso is not called and the image view keeps what the
			// layout gives it. Otherwise the placeholder shows while loading and on error.
			if (adapterImages.size() >= position
					&& adapterImages.get(position) != null) {
				Picasso.with(MainSettings.this).load(adapterImages.get(position).getImage())
						.placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
						.into(wallpapersImage);
			}
			wallpapersTitle.setText(wallpapers.get(position).getName());
			// The tag carries the wallpaper to SlidesOnClickListener, which opens its store page.
			wallpapersImage.setTag(wallpapers.get(position));
			wallpapersImage.setOnClickListener(slidesOnClickListener);

			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((LoopViewPager) container).removeView((View) object);
		}

	}

	/**
	 * Compares by reference, not equals, and returns the first match in list order, or null when
	 * none matches.
	 */
	private ParseImages getWallpaperImage(ParseWallpaper wallpaper, List<ParseImages> parseImages) {
		for (ParseImages image : parseImages) {
			if (wallpaper == image.getWallpaper()) {
				return image;
			}
		}
		return null;
	}

	private class OnRightArrowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// After a click the timer is cancelled and restarted with pageSwitcher(2, 3). The next
			// automatic move then comes 2 s later and then every 3 s, for example at 2 s, 5 s and
			// 8 s after the click.
			if (timer != null) {
				timer.cancel();
				timer = null;
				// Arrow clicks switch from the fixed speed scroller
				// to the default one
				try {
					// The default scroller stays until the next timer tick puts the fixed-speed
					// one back.
					if (scrollerField.get(parseImageViewPager) != normalScroller)
						scrollerField.set(parseImageViewPager, normalScroller);
				}
				catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				int current = parseImageViewPager.getCurrentItem();
				parseImageViewPager.setCurrentItem(++current, true);
				pageSwitcher(2, 3);
			}

		}
	}

	private class OnLeftArrowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Mirrors the right arrow but moves back one page, with the same timer restart.
			if (timer != null) {
				timer.cancel();
				timer = null;
				// Arrow clicks switch from the fixed speed scroller
				// to the default one
				try {
					if (scrollerField.get(parseImageViewPager) != normalScroller)
						scrollerField.set(parseImageViewPager, normalScroller);
				}
				catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				int current = parseImageViewPager.getCurrentItem();
				parseImageViewPager.setCurrentItem(--current, true);
				pageSwitcher(2, 3);
			}

		}
	}

	private class SlidesOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the wallpaper stored by instantiateItem, opens its store page, then logs the
			// target package to Answers and Analytics.
			ParseWallpaper wallpaper = (ParseWallpaper) v.getTag();
			openGooglePlay(wallpaper.getPackageName());
			Answers.getInstance().logCustom(
					new CustomEvent("Cross-Promo")
							.putCustomAttribute("Location", "Main menu")
							.putCustomAttribute("Target",
									wallpaper.getPackageName()));
			tracker.send(new HitBuilders.EventBuilder().setCategory("Cross-promotion")
					.setAction("Main menu. navigated to " + wallpaper.getPackageName())
					.build());
		}
	}

	/**
	 * With density 1.5, 10 dp gives 15 pixels. The cast truncates, so 3 dp at density 1.5 gives 4,
	 * not 4.5.
	 */
	private int dpToPixels(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	/**
	 * Refresh the interface with the scene data
	 */
	private void refresh() {
		// Called from onStart and onSceneChanged. Label and preview layer resource both come from
		// the application's current scene.
		this.sceneName.setText(application.getCurrentScene().getLabel(getApplicationContext()));
		int previewLayer = application.getCurrentScene()
				.getPreviewLayer(getApplicationContext());
		this.sceneImage1.setImageResource(previewLayer);

	}

	public void openScenes(View v) {
		tracker.send(new HitBuilders.EventBuilder().setCategory("Open Screen")
				.setAction("Scenes opened").build());
		Intent sceneSelection = new Intent();
		sceneSelection.setClass(MainSettings.this, SceneSelectionSettings.class);

		startActivity(sceneSelection);
	}

	public void openFishes(View v) {
		tracker.send(new HitBuilders.EventBuilder().setCategory("Open Screen")
				.setAction("Fishes opened").build());
		Class<?> configActivityClass = application
				.getConfigActivityClass();
		// When the application gives no config activity class, only the analytics event is sent.
		if (configActivityClass != null) {
			Intent fishSelection = new Intent();
			fishSelection.setClass(MainSettings.this, configActivityClass);
			startActivity(fishSelection);
		}
	}

	public void openSettings(View v) {
		tracker.send(new HitBuilders.EventBuilder().setCategory("Open Screen")
				.setAction("Settings opened").build());
		Intent sceneSettings = new Intent();
		sceneSettings.setClass(MainSettings.this,
				application.getSceneSettingsActivityClass());
		startActivity(sceneSettings);
	}

	@Override
	public void onSceneChanged() {
		refresh();
	}

	public void openWallpaper(View v) {

		Intent intent = new Intent();
		// On API 16 and above this opens the preview of this wallpaper directly. Any failure
		// there, and any older API, goes to the generic chooser.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(this, AquariumWallpaper.class));
			try {
				startActivityForResult(intent, 1);
			}
			catch (Exception e) {
				fallbackSetLwp();
			}
		}
		else
			fallbackSetLwp();

	}

	/**
	 * On success the toast names the entry to pick. If the chooser itself cannot start, the text
	 * points to the Live Wallpaper menu instead.
	 */
	private void fallbackSetLwp() {
		String message = null;
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		try {
			// Request code 1 is passed on to super by onActivityResult but does not open the rate
			// dialog.
			startActivityForResult(intent, 1);
			message = "\n\nPlease select:\n\n" +
					applicationName + "\n\n";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		catch (Exception e) {

			message = "\n\nPlease select:\n\n" +
					applicationName + "\n\n from Live Wallpaper menu";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		// If there is a scene change since we last displayed the Settings
		// screen, refresh our UI
		refresh();
	}

	@Override
	public void onPause() {

		super.onPause();

		//ad service
		if (!application.isPremium()) {
			AdColony.pause();
			application.getVunglePub().onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		//ad service
		if (!application.isPremium()) {
			AdColony.resume(this);
			application.getVunglePub().onResume();
			// Each resume hands Unity Ads the current activity, as well as resuming the other ad
			// services.
			UnityAds.changeActivity(this);

		}

		// Re-initialized on every resume. REQUEST_CODE isn't PLUS_CLICKED_FROM_DIALOG, so its
		// result never opens the rate dialog here.
		plusOneButton.initialize(getString(R.string.plus_one_url)
				+ getPackageName(), REQUEST_CODE);

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops RemindTask from posting page changes for this destroyed activity.
		// Removing the listener stops the application from calling refresh on it.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		application.removeSceneChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PLUS_CLICKED_FROM_DIALOG) {

			AppRater.showRateDialog(this);

		}

	}

	/**
	 * delaySeconds is the delay before the first tick and periodSeconds the period. For example,
	 * (2, 3) gives ticks at 2 s, 5 s, 8 s and so on. Does nothing while a timer exists, so callers
	 * cancel it and set it to null first.
	 */
	public void pageSwitcher(int delaySeconds, int periodSeconds) {
		if (timer == null) {
			timer = new Timer(); // At this line a new Thread will be created
			// Seconds are turned into milliseconds, so (0, 4) gives no delay and a 4000 ms period.
			timer.scheduleAtFixedRate(new RemindTask(), delaySeconds * 1000, periodSeconds * 1000);
		}
	}

	// this task scrolls the view pager with the help of the timer
	private class RemindTask extends TimerTask {

		@Override
		public void run() {
			// Timer runs this task on its own thread, so the pager change is posted to the main
			// thread.
			MainSettings.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// Puts back the fixed-speed scroller that an arrow click may have swapped
						// out. An access failure is ignored and the page still moves.
						if (scrollerField.get(parseImageViewPager) != fixedSpeedScroller) {
							scrollerField.set(parseImageViewPager, fixedSpeedScroller);
						}
					}
					catch (IllegalAccessException e1) {
					}
					if (parseWallpapers.size() != 0) {
						// Advances one page past the last recorded index. onPageSelected then
						// stores the index the pager lands on.
						parseImageViewPager.setCurrentItem(++imagePosition);
					}

				}
			});

		}

	}

}
