/*
 * Handles the rate button: marks the app as rated, opens the app's store page through a market URI
 * built from the package name, then closes the dialog.
 */
package com.fb.androidhelper.rating;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fb.androidhelper.R;

class RateClickListener implements DialogInterface.OnClickListener {

	final RaterManager owner;

	RateClickListener(RaterManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// Set before the launch is tried, so prompts stop even when no app can open the store
		// page.
		owner.prefManager.setBoolean(R.string.key_app_rated, true);
		try {
			String appPackage = owner.context.getPackageName();

			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackage));
			// NO_HISTORY keeps the store page off the back stack once the user leaves it.
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			owner.context.startActivity(rateIntent);
		} catch (Exception e) {
			// no app can open the store page
		}
		dialogInterface.dismiss();
	}

}
