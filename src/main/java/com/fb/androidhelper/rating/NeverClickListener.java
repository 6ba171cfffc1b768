/*
 * Handles the "never" button: marks the app as rated so maybeShow stops finding the prompt due,
 * then closes the dialog.
 */
package com.fb.androidhelper.rating;

import android.content.DialogInterface;

import com.fb.androidhelper.R;

class NeverClickListener implements DialogInterface.OnClickListener {

	final RaterManager owner;

	NeverClickListener(RaterManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		this.owner.prefManager.setBoolean(R.string.key_app_rated, true);
		dialogInterface.dismiss();
	}

}
