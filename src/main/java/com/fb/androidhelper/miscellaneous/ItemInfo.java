package com.fb.androidhelper.miscellaneous;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item a content picker offers: an app, shortcut, widget or quick setting. type uses the
 * app's action codes (1 app, 2 shortcut, 4 widget).
 */
public class ItemInfo implements Parcelable {

	public static final int TYPE_APP = 1;
	public static final int TYPE_SHORTCUT = 2;
	public static final int TYPE_QUICK_SETTING = 3;
	public static final int TYPE_WIDGET = 4;

	public int type;
	public String packageName;
	public String className;
	public String label;
	public int settingCode;

	public ItemInfo() {
	}

	/** The icon of the item's component, or null when it has none. */
	public Drawable getIcon(Context context) {
		try {
			return context.getPackageManager().getActivityIcon(new ComponentName(packageName, className));
		} catch (PackageManager.NameNotFoundException e) {
			// A component the package manager cannot find gives no icon, not an exception, so
			// callers must handle null.
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order must match createFromParcel exactly. A Parcel is read back in the order it
		// was written, so moving or adding a field here means changing both.
		out.writeInt(type);
		out.writeString(packageName);
		out.writeString(className);
		out.writeString(label);
		out.writeInt(settingCode);
	}

	public static final Parcelable.Creator<ItemInfo> CREATOR = new Parcelable.Creator<ItemInfo>() {
		public ItemInfo createFromParcel(Parcel in) {
			ItemInfo item = new ItemInfo();
			item.type = in.readInt();
			item.packageName = in.readString();
			item.className = in.readString();
			item.label = in.readString();
			item.settingCode = in.readInt();
			return item;
		}

		public ItemInfo[] newArray(int size) {
			return new ItemInfo[size];
		}
	};
}
