package com.model;

import android.content.Context;

/**
 * A fish of the catalog: its model is data/&lt;name&gt;.g3db, its title the string resource and its
 * preview the drawable that carry its name. A fish with a product id comes with that purchase; an
 * unlockable one is unlocked by a rewarded video.
 */
public class MyFishData {
	private String name;
	private String productId;
	private boolean unlockable;
	private float scale;

	public String getName() {
		return name;
	}

	public String getProductId() {
		return productId;
	}

	public boolean isUnlockable() {
		return unlockable;
	}

	public float getScale() {
		return scale;
	}

	public String getFishName(Context context) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public int getFishPreview(Context context) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
