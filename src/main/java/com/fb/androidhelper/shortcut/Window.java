/*
 * Returns status and navigation bar sizes by building a new SystemBarConfig for each call, passing
 * the same API-level flag for both boolean arguments.
 */
package com.fb.androidhelper.shortcut;

import android.app.Activity;
import android.os.Build;

import com.fb.androidhelper.tintstatusbar.SystemBarConfig;

public class Window {
	
	/** due API 19 */
	public static int getStatusBarHeight(Activity activity) {
		// True on KitKat (API 19) and newer.
		boolean API19Later = Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT;
		return new SystemBarConfig(activity, API19Later, API19Later).getStatusBarHeight();
	}
	
	/** due API 19 */
	public static int getNavigationBarHeight(Activity activity, boolean isPortrait) {
		boolean API19Later = Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT;
		return new SystemBarConfig(activity, API19Later, API19Later).getNavigationBarHeight(isPortrait);
	}
	
	/** due API 19 */
	public static int getNavigationBarWidth(Activity activity) {
		boolean API19Later = Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT;
		return new SystemBarConfig(activity, API19Later, API19Later).getNavigationBarWidth();
	}
	
}
