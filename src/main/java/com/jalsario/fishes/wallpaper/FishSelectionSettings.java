/*
 * Lists the fish the user can place in the scene, each with a toggle that adds it to or removes it
 * from the selection, plus buttons that step the fish count. onCreate registers the activity as a
 * billing listener on the shared AquariumApplication and calls refresh, which rebuilds the whole
 * list. refresh runs again whenever inventory loads or a purchase succeeds or fails. Each toggle
 * carries its MyFishData as a tag, so one shared FishSelectionListener can forward any change to
 * changeFishSelection.
 */
package com.jalsario.fishes.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jirbo.adcolony.AdColony;
import com.model.MyFishData;
import com.jalsario.planets.application.BuyClickListener;
import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.application.FishBillingListener;
import com.jalsario.planets.application.UnlockClickListener;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class FishSelectionSettings extends Activity implements FishBillingListener {

    /**
     * Product id of the fish pack, also set as the buy button's tag.
     */
    private static final String FISHPACK1 = "fishpack1";
    private static final String TAG = FishSelectionSettings.class.getName();
    /**
     * Number of items per row in the two-column layout; a row with fewer items is padded with an
     * empty view.
     */
    private static final int BIG_SCREEN_COLUMNS_COUNT = 2;
    private static final String GOOGLE_ANALYTICS_SCREEN_NAME = "Fishes Screen";
    private ViewGroup container;


    private ScrollView containerScroll;
    private RadioGroup group;
    SharedPreferences sharedPreferences;
    private AquariumApplication application;

    /**
     * One instance serves every fish toggle and finds the fish from the toggle's tag.
     */
    private FishSelectionListener fishSelectionListener = new FishSelectionListener();
    private UnlockClickListener unlockClickListener;
    private BuyClickListener buyClickListener;
    private List<ToggleButton> toggles = new ArrayList<ToggleButton>();
    private TextView fishCountText;
    private Tracker tracker;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fishes_selection);
        BugSenseHandler.leaveBreadcrumb(this.getClass()
                .getSimpleName() + "OnCreate()");
        tracker = FishApplication.getTracker();
        tracker.setScreenName(GOOGLE_ANALYTICS_SCREEN_NAME);
        // The cast needs the running application to be an AquariumApplication, because the fish
        // count accessors exist only on that subclass.
        this.application = (AquariumApplication) FishApplication.getInstance();
        this.application.addFishBillingListener(this);
        container = (ViewGroup) findViewById(R.id.fishes_container);
        fishCountText = (TextView) findViewById(R.id.fish_count_text);
        this.buyClickListener = new BuyClickListener(this);
        this.unlockClickListener = new UnlockClickListener(this);
        refresh();
    }

    /**
     * Clears the container and the toggles list before rebuilding, so repeated calls from billing
     * callbacks never duplicate rows.
     */
    private void refresh() {
        updateFishCountText();
        container.removeAllViews();
        toggles.clear();

        LinearLayout rowContainer = null;
        LayoutInflater layoutInflater = getLayoutInflater();
        View fishPack1Container = findViewById(R.id.setting_fish_pack1_container);
        ProgressBar progress = (ProgressBar) findViewById(R.id.scene_item_progress);
        Button buyButton = (Button) findViewById(R.id.scene_item_buy_button);
        buyButton.setTag(FISHPACK1);
        buyButton.setOnClickListener(buyClickListener);
        //billing stuff
        if (!application.isPremium()) {
            if (!application.isBillingOk()) {
                fishPack1Container.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else {
                if (application.getCurrentPurchases().contains(FISHPACK1)) {
                    fishPack1Container.setVisibility(View.GONE);
                } else {
                    fishPack1Container.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                }
            }
        }
        fishPack1Container.setVisibility(View.GONE);
        // lp gives each row, or each single-column item, a 30 px bottom gap. Row items get width 0
        // with weight 0.5 so two of them split a row evenly. Only the first item in a row gets a
        // 30 px right margin, which forms the gap between the columns.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = 30;
        LinearLayout.LayoutParams rowItemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        rowItemLayoutParams.rightMargin = 30;
        LinearLayout.LayoutParams rowItemLastLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);

        // The two-column grid is used only on extra-large screens in landscape; every other screen
        // gets one item per row.
        if (this.isBigScreen() && !this.isPortrait()) {
            // Counts shown fish starting at 1, so each even count closes a row. This branch leaves
            // out any fish that has a product id, is not purchased and is not covered by premium.
            int addedFishCount = 1;
            for (int i = 0; i < application.getAvailableFishData().size(); i++) {
                MyFishData currentFishData = application.getAvailableFishData().get(i);
                // add fish to the list if it is purchased or doesn't have product id (if premium or if is free fish)
                if ((application.isPremium() || application.getCurrentPurchases().contains(currentFishData.getProductId())
                        || currentFishData.getProductId() == null)) {
                    if (rowContainer == null) {
                        rowContainer = new LinearLayout(this);
                    }
                    View fishItem = createItemView(layoutInflater, currentFishData);
                    // A row also closes at the last index of the full list, even with one item in
                    // it. Example with four fish where only index 3 is unpurchased: index 0 (count
                    // 1) opens a row and index 1 (count 2) closes it. Index 2 (count 3) opens a
                    // new row, index 3 is skipped, and the loop ends with a one-item row still
                    // open.
                    if (addedFishCount % 2 == 0 || i == application.getAvailableFishData().size() - 1) {
                        rowContainer.addView(fishItem, rowItemLastLayoutParams);
                        rowContainer.setLayoutParams(lp);
                        this.container.addView(rowContainer);
                        rowContainer = new LinearLayout(this);
                    } else {
                        rowContainer.addView(fishItem, rowItemLayoutParams);
                    }
                    addedFishCount++;

                }
            }
            // Flushes a row left open because the last fish in the list was filtered out. Without
            // the empty half-width view, the lone item's 0.5 weight would stretch it across the
            // full row.
            if (rowContainer != null && rowContainer.getChildCount() > 0) {
                if(rowContainer.getChildCount() < BIG_SCREEN_COLUMNS_COUNT){
                    View emptyView =  new View(this);
                    rowContainer.addView(emptyView,rowItemLastLayoutParams);
                }
                rowContainer.setLayoutParams(lp);
                this.container.addView(rowContainer);

            }
        } else{
            // The single-column path adds every available fish with no purchase filter; locked
            // fish show the unlock button from configureButtons.
            for (MyFishData fishData : application.getAvailableFishData()) {
                View fishItem = createItemView(layoutInflater, fishData);
                this.container.addView(fishItem, lp);
            }
        }
    }

    private View createItemView(LayoutInflater layoutInflater, MyFishData fishData) {
        // Inflated without a parent; the caller supplies layout params when adding it.
        View fishItem = layoutInflater.inflate(R.layout.fish_selection_item, null);
        TextView title = (TextView) fishItem.findViewById(R.id.scene_item_title);
        ImageView imageLayer1 = (ImageView) fishItem.findViewById(R.id.scene_item_scene_preview1);
        ToggleButton toggle = (ToggleButton) fishItem.findViewById(R.id.scene_item_toggle);
        Button unlockButton = (Button) fishItem.findViewById(R.id.fish_item_unlock_button);
        unlockButton.setTag(fishData.getName());
        title.setText(fishData.getFishName(this));
        imageLayer1.setImageResource(fishData.getFishPreview(this));
        configureButtons(fishData, toggle, unlockButton);
        return fishItem;
    }

    private void configureButtons(MyFishData fishData, ToggleButton toggle, Button unlockButton) {
        // The checked state is set before the listener is attached, so restoring a selected fish
        // does not call changeFishSelection or send an event.
        if (this.application.getFishesSelectedForScene().contains(fishData)) {
            toggle.setChecked(true);
        }
        toggle.setTag(fishData);
        toggle.setOnCheckedChangeListener(fishSelectionListener);
        toggles.add(toggle);
        unlockButton.setOnClickListener(unlockClickListener);

        // For a non-premium user, an unlockable fish that is not yet unlocked shows the unlock
        // button in place of the toggle.
        if (fishData.isUnlockable() && !application.isPremium() && !application.getCurrentlyUnlockedItems().contains(fishData.getName())) {
            unlockButton.setVisibility(View.VISIBLE);
            toggle.setVisibility(View.GONE);
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private class FishSelectionListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // configureButtons sets this tag before attaching the listener, so the cast finds a
            // MyFishData.
            MyFishData fishData = (MyFishData) buttonView.getTag();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Fish change")
                    .setAction("Fish selection toggled. Fish: " + fishData.getName()+" is Checked=" + isChecked)
                    .build());
            BugSenseHandler.leaveBreadcrumb("Fish selection toggled. Fish: " + fishData.getName()+" is Checked=" + isChecked);
            application.changeFishSelection(fishData, isChecked);
        }
    }

    private boolean isBigScreen() {
        // Only extra-large screens count as big.
        return (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private void updateFishCountText() {
        this.fishCountText.setText(String.valueOf(this.application.getNumberOfFish()));
    }

    /**
     * setNumberOfFish clamps, saves and calls reloadCurrentScene. At 0 the count stays 0 and the
     * event reads "decreased to 0", because the text reads the count after clamping.
     */
    public void reduceFishesCount(View v) {
        this.application.setNumberOfFish(this.application.getNumberOfFish() - 1);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Fish count change")
                .setAction("Fish count decreased to " + this.application.getNumberOfFish())
                .build());
        updateFishCountText();
    }

    /**
     * At MAX_NUMBER_OF_FISHES the count stays put, but an increase event is still sent.
     */
    public void increaseFishesCount(View v) {
        this.application.setNumberOfFish(this.application.getNumberOfFish() + 1);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Fish count change")
                .setAction("Fish count increased to " + this.application.getNumberOfFish())
                .build());
        updateFishCountText();
    }



    /**
     * Rebuilds the list so that purchase state, and which fish the grid shows, match the new
     * inventory.
     */
    @Override
    public void onInventoryRetrieved() {
        this.refresh();
    }

    @Override
    public void onItemPurchased() {
        this.refresh();
    }
    @Override
    public void onItemDownloaded() {

    }

    @Override
    public void onItemPurchaseFailed() {
        this.refresh();

    }

    /**
     * Returns without calling super when there is no billing helper. Otherwise the helper sees the
     * result first, and only results it does not handle go to the default Activity handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (this.application.getIABHelper() == null) return;

        // Pass on the activity result to the helper for handling
        if (!this.application.getIABHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ad SDKs follow the activity's lifecycle only for non-premium users.
        if (!application.isPremium()) {
            AdColony.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!application.isPremium()) {
            AdColony.resume(this);
            UnityAds.changeActivity(this);
        }
    }

}
