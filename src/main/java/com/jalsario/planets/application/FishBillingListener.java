package com.jalsario.planets.application;

/**
 * Hears what the billing helper and the rewarded videos report.
 */
public interface FishBillingListener {

	void onInventoryRetrieved();

	void onItemPurchased();

	void onItemDownloaded();

	void onItemPurchaseFailed();
}
