package com.fb.glovebox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * Hands the launcher a shortcut that opens the app's settings.
 */
class ShortcutOpenClickListener implements View.OnClickListener {

	private final CreateShortcutActivity mActivity;

	ShortcutOpenClickListener(CreateShortcutActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		deliver(mActivity, v, new Intent(mActivity, mainActivity.class));
	}

	/** The CREATE_SHORTCUT result: the shortcut starts "shortcut" and is named after the row. */
	static void deliver(Activity activity, View row, Intent shortcut) {
		Intent result = new Intent();
		// setAction changes the passed intent and returns that same object.
		result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut.setAction(Intent.ACTION_MAIN));
		// The row must contain a TextView with id txtTitle. Its text becomes the shortcut's name.
		result.putExtra(Intent.EXTRA_SHORTCUT_NAME, ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.glovebox));
		activity.setResult(Activity.RESULT_OK, result);
		// Finishing right after setResult hands the shortcut back to the launcher that asked for
		// it.
		activity.finish();
	}
}
