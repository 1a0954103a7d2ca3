package com.jalsario.planets.application;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.unity3d.ads.android.UnityAds;
import com.windmill.wallpaper.library.R;

/**
 * Offers a rewarded video for the item that the clicked view is tagged with; the application
 * unlocks the item when the video is watched to its end.
 */
public class UnlockClickListener implements View.OnClickListener {
	private Activity activity;

	public UnlockClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FishApplication.getInstance().setItemToUnlock((String) v.getTag());
		if (!UnityAds.show()) {
			Toast.makeText(activity, R.string.no_video_available, Toast.LENGTH_SHORT).show();
		}
	}
}
