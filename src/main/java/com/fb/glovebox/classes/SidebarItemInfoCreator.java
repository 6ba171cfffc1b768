package com.fb.glovebox.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SidebarItemInfo from the Parcel that writeToParcel filled.
 */
class SidebarItemInfoCreator implements Parcelable.Creator<SidebarItemInfo> {

	@Override
	public SidebarItemInfo createFromParcel(Parcel in) {
		// The Parcel constructor must read the fields in the order writeToParcel wrote them.
		return new SidebarItemInfo(in);
	}

	@Override
	public SidebarItemInfo[] newArray(int size) {
		return new SidebarItemInfo[size];
	}
}
