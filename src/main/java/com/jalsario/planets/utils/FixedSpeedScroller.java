package com.jalsario.planets.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller that takes the same time for every scroll, whatever the distance.
 */
public class FixedSpeedScroller extends Scroller {
	private static final int DURATION_MS = 1000;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION_MS);
	}
}
