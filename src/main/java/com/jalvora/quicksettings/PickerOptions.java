package com.jalvora.quicksettings;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fb.glovebox.R;

/**
 * The quick settings a picker offers, by setting code.
 */
public class PickerOptions {

	/** The label of setting code (0 to 10). */
	public static int getLabelRes(int settingCode) {
		// Codes 3, 7 and 9 have no label and throw like any code outside 0 to 10.
		switch (settingCode) {
		case 0: return R.string.qs_wifi;
		case 1: return R.string.qs_bluetooth;
		case 2: return R.string.qs_data;
		case 4: return R.string.qs_rotation;
		case 5: return R.string.qs_airplane;
		case 6: return R.string.qs_brightness;
		case 8: return R.string.qs_flashlight;
		case 10: return R.string.qs_sound;
		default: throw new IllegalArgumentException("No quick setting " + settingCode);
		}
	}

	/** Whether code 8, the flashlight, is there to toggle. */
	public static boolean isSupported(Context context) {
		// This checks only the camera flash feature, so code 8 is offered wherever the device
		// reports one.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
}
