/*
 * Decides on each app launch whether to ask the user for a store rating, keeping its counters in a
 * private preferences file. appLaunched bumps the launch count, records the first-launch time
 * once, saves both, and opens the dialog only when both thresholds are met. The dialog's rate and
 * never buttons both set the stop flag, which makes later calls return at once. The later button
 * stores nothing, so the dialog comes back on the next launch that still meets the thresholds.
 */
package com.elririo.healthnews.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.elririo.healthnews.R;

/**
 * Asks the user to rate the app, from LAUNCHES_UNTIL_PROMPT launches and DAYS_UNTIL_PROMPT days
 * after the first launch on, until the user rates it or says no.
 */
public class AppRater {

	public static void appLaunched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.APP_RATER, Context.MODE_PRIVATE);
		// Once the stop flag is set, nothing is counted or shown again.
		if (prefs.getBoolean(Constants.DONT_SHOW_AGAIN, false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		// The count includes this launch: with 2 stored launches, this call makes 3.
		long launchCount = prefs.getLong(Constants.LAUNCH_COUNT, 0) + 1;
		editor.putLong(Constants.LAUNCH_COUNT, launchCount);

		long dateFirstLaunch = prefs.getLong(Constants.DATE_FIRST_LAUNCH, 0);
		// Zero means no first launch has been stored yet, so this launch becomes the reference
		// time.
		if (dateFirstLaunch == 0) {
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong(Constants.DATE_FIRST_LAUNCH, dateFirstLaunch);
		}
		// The new count and date are committed before the check, so a launch that shows the dialog
		// is still counted.
		editor.commit();

		// The 24L makes the product long, so the day count is not multiplied as an int; 3 days,
		// for example, is 259,200,000 ms past the first launch.
		if (launchCount >= Constants.LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= dateFirstLaunch + Constants.DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the store page; the stop flag is only written after startActivity
						// returns.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MARKET_URL)));
						prefs.edit().putBoolean(Constants.DONT_SHOW_AGAIN, true).commit();
					}
				})
				.setNeutralButton(R.string.rate_later, null)
				.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(Constants.DONT_SHOW_AGAIN, true).commit();
					}
				})
				.show();
	}
}
