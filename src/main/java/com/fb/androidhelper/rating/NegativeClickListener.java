/*
 * Handles the negative button by only closing the dialog, so the dismiss listener restarts the
 * reminder interval and the prompt can return later.
 */
package com.fb.androidhelper.rating;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

	final RaterManager owner;

	NegativeClickListener(RaterManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}

}
