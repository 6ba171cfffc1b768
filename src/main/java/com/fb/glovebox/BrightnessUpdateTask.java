package com.fb.glovebox;

import android.provider.Settings;
import android.widget.ToggleButton;

/**
 * Re-reads the brightness and its mode into the screen's views, then runs again after
 * delayMillis.
 */
class BrightnessUpdateTask implements Runnable {

	private final BrightnessEditorActivity mActivity;

	BrightnessUpdateTask(BrightnessEditorActivity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		try {
			// Setting the progress fires the bar's change listener, so the stored value is applied
			// again.
			mActivity.brightnessBar.setProgress(Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
			mActivity.brightnessMode = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			boolean auto = mActivity.brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			mActivity.brightnessBar.setEnabled(!auto);
			((ToggleButton) mActivity.findViewById(R.id.toggleAutoBright)).setChecked(auto);
		} catch (Settings.SettingNotFoundException e) {
			// Nothing stored yet: the views keep what they show.
		}
		// The task re-posts itself on every run, even when the setting is missing. The loop ends
		// only when this runnable is removed from the handler.
		mActivity.handler.postDelayed(this, BrightnessEditorActivity.delayMillis);
	}
}
