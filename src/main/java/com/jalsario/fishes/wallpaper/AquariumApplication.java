/*
 * Specializes the shared fish application for this wallpaper. It keeps the fish count in default
 * shared preferences under "fishCount", supplies NewAquariumScreen for a scene, and names the two
 * settings activities.
 */
package com.jalsario.fishes.wallpaper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.model.SceneInfo;
import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.wallpaper.AquariumScreen;
import com.jalsario.planets.wallpaper.AquariumWallpaper;
import com.jalsario.planets.wallpaper.FishGame;

public class AquariumApplication extends FishApplication {

    public static int CURRENT_SCENES_VERSION = 2;

    /**
     * Holds 11 only until initWithPreferences replaces it with the stored value, which defaults to
     * 8.
     */
    private int numberOfFish = 11;


    public int getNumberOfFish() {
        return numberOfFish;
    }

    public void setNumberOfFish(int numberOfFish) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Clamps to 0..MAX_NUMBER_OF_FISHES, so the count buttons can press past either end
        // without effect. commit writes synchronously.
        this.numberOfFish = Math.max(0, Math.min(numberOfFish, MAX_NUMBER_OF_FISHES));
        prefs.edit().putInt("fishCount", this.numberOfFish).commit();
        reloadCurrentScene();
    }

    @Override
    public void initWithPreferences() {
        super.initWithPreferences();
        this.numberOfFish = PreferenceManager.getDefaultSharedPreferences(this).getInt("fishCount", 8);
    }


    @Override
    public AquariumScreen createNewScreen(AquariumWallpaper aquariumWallpaper,
                                          SceneInfo sceneToChangeTo, FishGame game) {
        return new NewAquariumScreen(aquariumWallpaper, sceneToChangeTo, game);
    }




    @Override
    public Class getConfigActivityClass() {
        return FishSelectionSettings.class;
    }

    @Override
    public Class getSceneSettingsActivityClass() {
        return FishSceneSettings.class;
    }

}
