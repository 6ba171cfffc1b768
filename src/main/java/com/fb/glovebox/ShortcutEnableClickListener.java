package com.fb.glovebox;

import android.content.Intent;
import android.view.View;

/**
 * Hands the launcher a shortcut that (re)starts the edge bar: it opens the app with "restart".
 */
class ShortcutEnableClickListener implements View.OnClickListener {

	private final CreateShortcutActivity mActivity;

	ShortcutEnableClickListener(CreateShortcutActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		// The "restart" extra makes mainActivity stop the bar service before starting it again.
		ShortcutOpenClickListener.deliver(mActivity, v, new Intent(mActivity, mainActivity.class).putExtra("restart", true));
	}
}
