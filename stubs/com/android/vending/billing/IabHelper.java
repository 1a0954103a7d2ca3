package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Google Play in-app billing helper. It sets up fine, owns nothing and answers
 * every purchase unpaid; only a test's own call to markOwned() makes a product owned.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private final Set<String> owned = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public static class IabResult {
		private final int response;

		IabResult(int response) {
			this.response = response;
		}

		public boolean isSuccess() {
			return response == BILLING_RESPONSE_RESULT_OK;
		}
	}

	public static class Inventory {
		private final Set<String> products;

		Inventory(Set<String> products) {
			this.products = products;
		}

		public boolean hasPurchase(String sku) {
			return products.contains(sku);
		}
	}

	public static class Purchase {
		private final String sku;

		Purchase(String sku) {
			this.sku = sku;
		}

		public String getSku() {
			return sku;
		}
	}

	public IabHelper(Context context) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory(new HashSet<String>(owned)));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (owned.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), null);
		}
	}

	/**
	 * No purchase screen is ever started, so no result is the helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Only tests call this: the product counts as paid for from then on.
	 */
	public void markOwned(String sku) {
		owned.add(sku);
	}
}
