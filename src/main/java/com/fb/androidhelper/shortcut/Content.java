/*
 * Forwards system bar size queries to Window, which measures them through SystemBarConfig.
 */
package com.fb.androidhelper.shortcut;

import android.app.Activity;

public class Content {
	
	public static int getStatusBarHeight(Activity activity) {
		return Window.getStatusBarHeight(activity);
	}
	

	/**
	 * isPortrait is passed through unchanged.
	 */
	public static int getNavigationBarHeight(Activity activity, boolean isPortrait) {
		return Window.getNavigationBarHeight(activity, isPortrait);
	}
	

	public static int getNavigationBarWidth(Activity activity) {
		return Window.getNavigationBarWidth(activity);
	}

}
