/*
 * Records the moment the rating dialog closes, by any button or otherwise, as a formatted
 * timestamp in preferences that RaterManager.maybeShow later parses.
 */
package com.fb.androidhelper.rating;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.fb.androidhelper.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class DialogDismissListener implements DialogInterface.OnDismissListener {

	final RaterManager owner;

	DialogDismissListener(RaterManager owner) {
		this.owner = owner;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The pattern must match the one maybeShow parses with, or that parse fails and the prompt
		// is never due.
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
		df.setLenient(false);
		Date now = new Date();

		owner.prefManager.setString(R.string.key_last_rate_alert,
				df.format(now));
	}

}
