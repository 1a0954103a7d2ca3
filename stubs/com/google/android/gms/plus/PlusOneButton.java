package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google+ +1 button: a view that layouts can hold, with no sign-in behind it.
 */
public class PlusOneButton extends View {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(String url, int activityRequestCode) {
		setContentDescription(url);
	}
}
