/*
 * Shows the current scene's name and preview and lets the user switch scene effects on and off,
 * writing each change straight to the shared FishApplication instance. onCreate looks up the
 * views, then calls refresh to load every toggle from the application's state, and only after that
 * attaches the listeners. Each listener stores the new value and sends an analytics event and a
 * crash-report breadcrumb naming the current scene. Most listeners also copy the value onto a
 * disabled summary toggle. Ad SDKs follow the activity's pause and resume only for non-premium
 * users.
 */
package com.jalsario.fishes.wallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jirbo.adcolony.AdColony;
import com.jalsario.planets.application.FishApplication;
import com.unity3d.ads.android.UnityAds;

public class FishSceneSettings extends Activity {

	private static final String GOOGLE_ANALYTICS_SCREEN_NAME = "Scene Settings Screen";
	private Tracker tracker;
    private FishApplication application;

    SharedPreferences sharedPreferences;
    private RadioGroup group;
    private TextView sceneName;
    private ImageView sceneImage1;
    ToggleButton toggleGyroscope;
    private ToggleButton bubblesButton;
    private ToggleButton fishesButton;
    private ToggleButton planktonButton;


    private ToggleButton raysButton;
    private ToggleButton highresButton;
    /**
     * These four are disabled in onCreate and act as read-only mirrors: toggleSunrays follows
     * raysButton, toggleEffects follows planktonButton, toggleBubbles follows bubblesButton and
     * toggleHd follows highresButton.
     */
    ToggleButton toggleEffects;
	ToggleButton toggleBubbles;
	ToggleButton toggleHd;
	ToggleButton toggleSunrays;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        BugSenseHandler.leaveBreadcrumb(this.getClass()
                .getSimpleName() + "OnCreate()");
        // Tracker and application come from static accessors. The listeners read the current scene
        // at toggle time, so the logged scene name is whichever scene is current then.
        tracker = FishApplication.getTracker();
		tracker.setScreenName(GOOGLE_ANALYTICS_SCREEN_NAME);
        application = FishApplication.getInstance();

        sceneName = (TextView)findViewById(R.id.settings_scene_name);
        sceneImage1 = (ImageView)findViewById(R.id.settings_scene_preview1);
        toggleBubbles=(ToggleButton)findViewById(R.id.scene_item_toggle_bubbles);
        toggleEffects=(ToggleButton)findViewById(R.id.scene_item_toggle_effects);
        toggleHd =(ToggleButton)findViewById(R.id.scene_item_toggle_hd);
        toggleSunrays=(ToggleButton)findViewById(R.id.scene_item_toggle_sunrays);
        // Disabling blocks only user taps; the listeners below still check and uncheck these in
        // code.
        toggleBubbles.setEnabled(false);
        toggleEffects.setEnabled(false);
        toggleHd.setEnabled(false);
        toggleSunrays.setEnabled(false);
        raysButton = (ToggleButton)findViewById(R.id.settings_scene_toggle_rays);
        planktonButton = (ToggleButton)findViewById(R.id.settings_scene_toggle_plankton);
        bubblesButton = (ToggleButton)findViewById(R.id.settings_scene_toggle_bubbles);
        fishesButton  = (ToggleButton)findViewById(R.id.settings_scene_toggle_fishes);
        highresButton  = (ToggleButton)findViewById(R.id.settings_scene_toggle_highres);
        toggleGyroscope =(ToggleButton)findViewById(R.id.settings_scene_toggle_gyroscope);
        // Runs before any listener is attached, so its setChecked calls initialize the UI without
        // calling the application setters or sending events. Attaching first would record a change
        // for every enabled setting each time the screen opens.
        refresh();

        raysButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                application.setRaysEnabled(isChecked);
                tracker.send(new HitBuilders.EventBuilder().setCategory("Scene settings change")
                        .setAction("Scene settings changed. Scene="+ application.getCurrentScene().getName() + "  Setting: rays="+isChecked)
                        .build());
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene="+application.getCurrentScene().getName() + "  Setting: rays="+isChecked);
                // The mirror is updated after the setter, so the summary row shows the value just
                // stored.
                toggleSunrays.setChecked(isChecked);
            }

        });

        planktonButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                application.setPlanktonEnabled(isChecked);
                tracker.send(new HitBuilders.EventBuilder().setCategory("Scene settings change")
                        .setAction("Scene settings changed. Scene="+application.getCurrentScene().getName() + "  Setting: plankton="+isChecked)
                        .build());
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene="+application.getCurrentScene().getName() + "  Setting: plankton="+isChecked);
                toggleEffects.setChecked(isChecked);
            }
        });

        bubblesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                application.setBubblesEnabled(isChecked);
                tracker.send(new HitBuilders.EventBuilder().setCategory("Scene settings change")
                        .setAction("Scene settings changed. Scene="+application.getCurrentScene().getName() + "  Setting: bubbles="+isChecked)
                        .build());
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene="+application.getCurrentScene().getName() + "  Setting: bubbles="+isChecked);
                toggleBubbles.setChecked(isChecked);
            }
        });

        fishesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Scene settings change")
                        .setAction("Scene settings changed. Scene="+application.getCurrentScene().getName() + "  Setting: fishes="+isChecked)
                        .build());
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene="+application.getCurrentScene().getName() + "  Setting: fishes="+isChecked);
                // No summary toggle mirrors the fishes setting.
                application.setFishesEnabled(isChecked);
            }
        });

        highresButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Scene settings change")
                        .setAction("Scene settings changed. Scene="+application.getCurrentScene().getName() + "  Setting: highres="+isChecked)
                        .build());
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene="+application.getCurrentScene().getName() + "  Setting: highres="+isChecked);
                // Here the mirror is set before setHighRes, the reverse of the other listeners.
                // toggleHd is kept in sync even when it is hidden for low-res-only installs.
                toggleHd.setChecked(isChecked);
                application.setHighRes(isChecked);
            }
        });
        toggleGyroscope.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Scene settings change")
                        .setAction("Scene settings changed. Scene="+application.getCurrentScene().getName() + "  Setting: Gyroscope="+isChecked)
                        .build());
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene="+application.getCurrentScene().getName() + "  Setting: Gyroscope="+isChecked);
                // Enabling is accepted only if SensorManager reports a default gyroscope. When
                // there is none, a toast is shown and setChecked(false) flips the button, which
                // re-enters this listener with isChecked false. That call takes the else branch,
                // sends a second event and disables the setting before the outer call disables it
                // too.
                SensorManager sensorManager =
                        (SensorManager)getSystemService(SENSOR_SERVICE);
                if(isChecked){
                    if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)!= null){
                        // Sucess! There's a Gyroscope!
                        toggleGyroscope.setChecked(true);
                        application.setGyroscopeEnabled(true);
                    }else{
                        Toast.makeText(FishSceneSettings.this, getResources().getString(R.string.gyroscope_not_support),Toast.LENGTH_SHORT).show();
                        toggleGyroscope.setChecked(false);
                        application.setGyroscopeEnabled(false);
                    }

                }else{
                    // setChecked(false) on a button that is already unchecked does not fire the
                    // listener again, so this branch ends here.
                    toggleGyroscope.setChecked(false);
                    application.setGyroscopeEnabled(false);

                }
            }
        });
		// Low-res-only installs hide the HD mirror and its container, while highresButton itself
		// stays visible.
		if(application.isLowresOnly()){
			toggleHd.setVisibility(View.GONE);
			findViewById(R.id.hd_toggle_container).setVisibility(View.GONE);
		}
    }

    /**
     * Sets the current scene's label and its preview drawable resource id, then copies every
     * stored flag onto both the interactive toggles and their mirrors. The mirrors must be set
     * here because no listener exists yet to propagate the values.
     */
    private void refresh() {
        sceneName.setText(this.application.getCurrentScene().getLabel(this.getApplicationContext()));
        int layer = this.application.getCurrentScene().getPreviewLayer(this.getApplicationContext());
        sceneImage1.setImageResource(layer);
        raysButton.setChecked(application.isRaysEnabled());
        planktonButton.setChecked(application.isPlanktonEnabled());
        bubblesButton.setChecked(application.isBubblesEnabled());
        fishesButton.setChecked(application.isFishesEnabled());
    	highresButton.setChecked(application.isHighRes());
        toggleBubbles.setChecked(application.isBubblesEnabled());
    	toggleEffects.setChecked(application.isPlanktonEnabled());
    	toggleHd.setChecked(application.isHighRes());
        toggleGyroscope.setChecked(application.isGyroscopeEnabled());
    	toggleSunrays.setChecked(application.isRaysEnabled());
    }

	@Override
	public void onPause() {
		super.onPause();
        // The ad SDKs are paused and resumed only for non-premium users. On resume UnityAds is
        // handed this activity.
        if(!application.isPremium()) {
            AdColony.pause();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
        if(!application.isPremium()) {
            AdColony.resume(this);
            UnityAds.changeActivity(this);
        }
	}
}
