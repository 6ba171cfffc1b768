package com.fb.glovebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

/**
 * The bar themes and icon sets, kept as resource arrays; both galleries share the titles by
 * position. Applying stores the choice in the prefs the bar reads.
 */
public class themeManager {

	private final Resources mResources;
	private final SharedPreferences mPrefs;

	public themeManager(Context context) {
		mResources = context.getResources();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getTitle(int pos) {
		// Both galleries index this one array, so a pos beyond its length throws.
		return mResources.getStringArray(R.array.theme_titles)[pos];
	}

	public int getCount(boolean icons) {
		return mResources.obtainTypedArray(previews(icons)).length();
	}

	/** The drawable resource that shows theme (or icon set) pos. */
	public int getPreview(boolean icons, int pos) {
		TypedArray previews = mResources.obtainTypedArray(previews(icons));
		// A pos with no resource gives 0, and getResourceEntryName in applyTheme throws on 0.
		int id = previews.getResourceId(pos, 0);
		// The array is recycled once the id is read and must not be used after.
		previews.recycle();
		return id;
	}

	private static int previews(boolean icons) {
		return icons ? R.array.theme_icon_sets : R.array.theme_previews;
	}

	/**
	 * Stores bar theme pos when applied from the theme page, and icon set pos as the icons'
	 * background (theme_icon_default, a drawable entry name) when applyIcons holds.
	 */
	public boolean applyTheme(int pos, boolean applyIcons, boolean fromThemePage) {
		SharedPreferences.Editor editor = mPrefs.edit();
		if (fromThemePage) editor.putInt("theme", pos);
		// The icon set is read from the icon array at the same pos that may also be stored as the
		// bar theme.
		if (applyIcons) editor.putString("theme_icon_default", mResources.getResourceEntryName(getPreview(true, pos)));
		// With both flags false nothing is written. commit writes synchronously and returns
		// whether it succeeded.
		return editor.commit();
	}
}
