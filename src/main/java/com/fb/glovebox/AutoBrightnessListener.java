/*
 * Writes the toggle's state to the system brightness mode and mirrors it in the editor: the mode
 * goes into the activity's brightnessMode field, then into the system setting, and the bar
 * follows.
 */
package com.fb.glovebox;

import android.provider.Settings;
import android.widget.CompoundButton;

/**
 * Switches the brightness mode between automatic and manual; the bar works only in manual.
 */
class AutoBrightnessListener implements CompoundButton.OnCheckedChangeListener {

	private final BrightnessEditorActivity mActivity;

	AutoBrightnessListener(BrightnessEditorActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mActivity.brightnessMode = isChecked ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
				: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		// Writing a system setting needs the WRITE_SETTINGS permission.
		Settings.System.putInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mActivity.brightnessMode);
		mActivity.brightnessBar.setEnabled(!isChecked);
	}
}
