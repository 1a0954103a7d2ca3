/*
 * Counts launches and keeps the time of the first one in the private "apprater" preferences.
 * app_launched is meant to run once per launch, and showRateDialog can also be called on its own.
 * The dialog's buttons write the stop flag that app_launched checks first.
 */
package com.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.windmill.wallpaper.library.R;

/**
 * Asks for a rating in the store once the app has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since its first launch. "Rate" and "never" stop the asking;
 * "later" asks again on a later launch.
 */
public class AppRater {
	private static final String PREFERENCES = "apprater";
	private static final String DONT_SHOW_AGAIN = "dontshowagain";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String FIRST_LAUNCH = "date_firstlaunch";
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	public static void app_launched(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Once the flag is set, launches are no longer counted and the dialog never comes from
		// here again.
		if (preferences.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}
		long launchCount = preferences.getLong(LAUNCH_COUNT, 0) + 1;
		// With no stored value this defaults to now, and the commit below writes it back, so the
		// first call fixes the first-launch time for good.
		long firstLaunch = preferences.getLong(FIRST_LAUNCH, System.currentTimeMillis());
		preferences.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();
		// Example: on the 7th launch, with the first launch at time t, the dialog shows only if
		// now is at least t + 3 × 86,400,000 ms. After both limits are passed, every launch shows
		// it until a button sets the flag, because "later" only closes the dialog.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MS) {
			showRateDialog(context);
		}
	}

	public static void showRateDialog(final Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String appName = context.getString(R.string.app_name);
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.rate_title, appName))
				.setMessage(context.getString(R.string.rate_message, appName))
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is committed before the store is opened, so the dialog stops
						// even if the user never rates.
						preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
						// The market scheme with this app's own package name opens its listing in
						// the store.
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton(R.string.rate_later, null)
				.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					}
				})
				.show();
	}
}
