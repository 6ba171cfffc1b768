package com.fb.glovebox.support;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's premium state: the one flag that a successful purchase sets.
 */
public class PreferenceSupport {

	public static boolean isPremiumPurchased(Context context) {
		// The flag defaults to false, so a device where no purchase was ever stored reads as not
		// premium.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mIsPremium", false);
	}
}
