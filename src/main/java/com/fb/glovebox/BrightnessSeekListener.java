/*
 * Forwards every progress change of the brightness bar to the editor's setBrightness.
 */
package com.fb.glovebox;

import android.widget.SeekBar;

/**
 * Sets the screen brightness as the bar moves.
 */
class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

	private final BrightnessEditorActivity mActivity;

	BrightnessSeekListener(BrightnessEditorActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is ignored, so setProgress calls such as BrightnessUpdateTask's re-apply the
		// value they just read.
		mActivity.setBrightness(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
