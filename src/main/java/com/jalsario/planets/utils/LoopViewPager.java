package com.jalsario.planets.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose pages loop: an item past either end wraps around to the other.
 */
public class LoopViewPager extends ViewPager {

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(wrap(item));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(wrap(item), smoothScroll);
	}

	private int wrap(int item) {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		return count == 0 ? item : (item % count + count) % count;
	}
}
