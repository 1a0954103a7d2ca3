package com.jalsario.planets.application;

import android.app.Activity;
import android.view.View;

/**
 * Asks the billing helper to buy the product that the clicked view is tagged with; the
 * application hears the answer.
 */
public class BuyClickListener implements View.OnClickListener {
	public static final int PURCHASE_REQUEST_CODE = 10001;

	private Activity activity;

	public BuyClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FishApplication application = FishApplication.getInstance();
		application.getIABHelper().launchPurchaseFlow(activity, (String) v.getTag(), PURCHASE_REQUEST_CODE, application);
	}
}
