/*
 * Builds one row for each catalog scene when the screen is created. A tap stores that scene
 * through the application, which reloads the wallpaper, and then closes the picker.
 */
package com.jalsario.planets.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.SceneInfo;
import com.windmill.wallpaper.library.R;

/**
 * The scene picker: lists the scenes with label and preview; the one chosen becomes current.
 */
public class SceneSelectionSettings extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_scenes);

		final FishApplication application = FishApplication.getInstance();
		ViewGroup container = (ViewGroup) findViewById(R.id.scenes_container);
		for (final SceneInfo scene : application.getScenes()) {
			// Inflated with the container as parent but not attached, so its layout parameters fit
			// the container before addView adds it.
			View item = getLayoutInflater().inflate(R.layout.scene_selection_item, container, false);
			((TextView) item.findViewById(R.id.scene_item_title)).setText(scene.getLabel(this));
			((ImageView) item.findViewById(R.id.scene_item_scene_preview1)).setImageResource(scene.getPreviewLayer(this));
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					application.setCurrentScene(scene);
					// Runs after the scene is stored and returns to the previous screen.
					finish();
				}
			});
			container.addView(item);
		}
	}
}
