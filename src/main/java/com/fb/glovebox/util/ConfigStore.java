package com.fb.glovebox.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fb.glovebox.classes.SidebarItemInfo;

/**
 * The item last shown in the floating widget window, kept in the default SharedPreferences.
 */
public class ConfigStore {

	private final SharedPreferences mPrefs;

	public ConfigStore(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setWidgetPackage(String packageName) {
		// Each setter commits on its own, so the four values are written one by one, not as one
		// edit.
		mPrefs.edit().putString("widget_package", packageName).commit();
	}

	public void setWidgetClass(String className) {
		mPrefs.edit().putString("widget_class", className).commit();
	}

	public void setType(int type) {
		mPrefs.edit().putInt("widget_type", type).commit();
	}

	public void setTitle(String title) {
		mPrefs.edit().putString("widget_title", title).commit();
	}

	/** The key of the stored item, as SidebarItemInfo.getKey gives it. */
	public String getKey() {
		// The item is rebuilt from three stored fields, and the title takes no part in the key.
		// Missing values read as null and type 0.
		SidebarItemInfo item = new SidebarItemInfo();
		item.packageName = mPrefs.getString("widget_package", null);
		item.className = mPrefs.getString("widget_class", null);
		item.type = mPrefs.getInt("widget_type", 0);
		return item.getKey();
	}
}
