package com.fb.androidhelper.tintstatusbar;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Sizes of the system bars, from the platform's dimens. A bar that is not translucent takes no
 * room from the content, so its size counts as 0.
 */
public class SystemBarConfig {

	private final Resources mResources;
	private final boolean mTranslucentStatusBar;
	private final boolean mTranslucentNavBar;

	public SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean translucentNavBar) {
		mResources = activity.getResources();
		mTranslucentStatusBar = translucentStatusBar;
		mTranslucentNavBar = translucentNavBar;
	}

	public int getStatusBarHeight() {
		return mTranslucentStatusBar ? getDimension("status_bar_height") : 0;
	}

	public int getNavigationBarHeight(boolean isPortrait) {
		// Portrait and landscape have separate platform dimens for the bar height.
		return mTranslucentNavBar ? getDimension(isPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape") : 0;
	}

	public int getNavigationBarWidth() {
		return mTranslucentNavBar ? getDimension("navigation_bar_width") : 0;
	}

	private int getDimension(String name) {
		// getIdentifier returns 0 when the platform defines no such dimen, and that case counts as
		// a size of 0.
		int id = mResources.getIdentifier(name, "dimen", "android");
		return id > 0 ? mResources.getDimensionPixelSize(id) : 0;
	}
}
