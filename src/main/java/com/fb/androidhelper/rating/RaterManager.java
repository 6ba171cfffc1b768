/*
 * Decides whether a rate-the-app dialog is due and builds it. maybeShow reads a rated flag and a
 * last-alert timestamp through PrefManager. The first call only stores the current time. Later
 * calls find the prompt due once more than reminderDays have passed since that time and the app is
 * not rated. The dialog's listeners share this instance's context and prefManager, and the dismiss
 * listener rewrites the timestamp, which restarts the interval.
 */
package com.fb.androidhelper.rating;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;

import com.fb.androidhelper.R;
import com.fb.androidhelper.preferences.PrefManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RaterManager {

	/**
	 * Package-visible so the listener classes can read it directly.
	 */
	Context context;
	PrefManager prefManager;

	/**
	 * Days that must pass after the stored timestamp before the prompt is due.
	 */
	private static int reminderDays = 3;

	private static Date addDays(Date d, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DATE, days);
		return c.getTime();
	}

	public RaterManager(Context context) {
		super();
		this.context = context;
		prefManager = new PrefManager(this.context);
	}

	private void showRatingDialog() {
		String message = context.getString(R.string.rate_sum);
		String title = context.getString(R.string.rate_title);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNeutralButton(context.getString(R.string.never),
				new NeverClickListener(this));
		builder.setNegativeButton(context.getString(R.string.rate_negative_button),
				new NegativeClickListener(this));
		builder.setPositiveButton(R.string.rate, new RateClickListener(this));

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogDismissListener(this));
		dialog.show();
	}
	
	/**
	 * Builds a fresh manager, and so a new PrefManager, on every call.
	 */
	public static boolean showIfDue(Context context, boolean force) {
		return new RaterManager(context).maybeShow(force);
	}

	@SuppressLint("SimpleDateFormat")
	public boolean maybeShow(boolean force) {

		boolean showMessage = false;

		boolean rated = prefManager.getBoolean(R.string.key_app_rated);

		try {
			SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
			df.setLenient(false);
			Date now = new Date();
			long nowMill = now.getTime();

			String lastAlert = prefManager
					.getString(R.string.key_last_rate_alert);

			// On first use only the timestamp is stored, so no dialog can be due until
			// reminderDays later.
			if (lastAlert.equals("")) { // in first time set
				prefManager.setString(R.string.key_last_rate_alert, df.format(now));
			} else { // is in pref, check reminderDays
				Date last = df.parse(lastAlert);
				last = RaterManager.addDays(last, reminderDays);

				// Example: a stored alert at day 0, 10:00 plus 3 days gives day 3, 10:00, and only
				// a time strictly after that makes the prompt due.
				if (!rated && nowMill > last.getTime())
					showMessage = true;
			}
		} catch (ParseException e) {
			// stored date is unreadable; the prompt is not due
		}

		if (showMessage || force)
			showRatingDialog();
		
		// Reports whether the prompt was due, not whether it was shown; a forced dialog still
		// returns false.
		return showMessage;
	}
}
