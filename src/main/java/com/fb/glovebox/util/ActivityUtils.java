package com.fb.glovebox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.fb.glovebox.service;

/**
 * Helpers shared by the app's screens and services.
 */
public class ActivityUtils {

	private final Context mContext;

	public ActivityUtils(Context context) {
		mContext = context;
	}

	/** Re-applies the settings: restarts the bar as the pages' refreshList do. */
	public void reload() {
		// A key never stored counts as enabled. When the app is disabled, no service is started.
		if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("app_enabled", true)) {
			Intent i = new Intent(mContext, service.class);
			i.putExtra("visible", false);
			mContext.startService(i);
		}
	}

	/** Finishes the activity the context belongs to, if it is one. */
	public static void finishActivity(Context context) {
		if (context instanceof Activity) ((Activity) context).finish();
	}

	public static boolean isAppInstalled(String packageName, Context context) {
		try {
			// Flags 0 are enough because only existence matters. NameNotFoundException is the only
			// not-installed answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The key of the floating window that shows the item stored under a config key. */
	public static int findWindowKey(String configKey) {
		// Equal config keys always give equal window keys, but different keys can share a hash. A
		// null key throws.
		return configKey.hashCode();
	}
}
