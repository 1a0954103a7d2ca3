package com.model;

import android.content.Context;

/**
 * A scene of the catalog. Its label is the string resource and its preview the drawable that
 * carry its name.
 */
public class SceneInfo {
	private String name;
	private boolean downloadable;

	public String getName() {
		return name;
	}

	public boolean isDownloadable() {
		return downloadable;
	}

	public String getLabel(Context context) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public int getPreviewLayer(Context context) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
