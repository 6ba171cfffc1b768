/*
 * Parcelable record for a sidebar item whose fields travel through a Parcel in one fixed order.
 * getKey builds a string key from either package and class or id, depending on type. A static
 * helper finds the first window in a list that has a given window key.
 */
package com.fb.glovebox.classes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fb.glovebox.views.AppWindow;

import java.util.ArrayList;

public class SidebarItemInfo implements Parcelable {
	public int id;
	public String packageName;
	public String className;
	public int type;
	public String label;
	public boolean checked;
	public boolean hidden;
	public String title;
	public int position;
	public String extraData;
	/**
	 * Not written to the Parcel, so an unparcelled copy always starts with "key_".
	 */
	public String keyPrefix = "key_";

	public SidebarItemInfo() { }
	
	public SidebarItemInfo(Context context) { }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order of these writes must match the Parcel constructor exactly, or every later
		// field is read into the wrong member. Booleans go out as 1 or 0.
		out.writeInt(id);
		out.writeString(packageName);
		out.writeString(className);
		out.writeInt(type);
		out.writeString(label);
		out.writeInt(checked ? 1 : 0);
		out.writeInt(hidden ? 1 : 0);
		out.writeString(title);
		out.writeInt(position);
		out.writeString(extraData);
	}

	/**
	 * For example, type 1 with package "a.b" and class "C" gives "key_a.b_C", while type 5 with id
	 * 7 gives "key_7". A null name is joined in as the text "null".
	 */
	public String getKey() {
		String key;
		
		// Types 1 and -4 are keyed by package and class name, all others by id
		if(type == 1 || type == -4) 
			key = keyPrefix+packageName+"_"+className;
		else key = keyPrefix + id;
		
		return key;
	}
	
	public static final Parcelable.Creator<SidebarItemInfo> CREATOR = new SidebarItemInfoCreator();
	
	/**
	 * Reads fields in the same order writeToParcel writes them. Any int other than 1 becomes
	 * false.
	 */
	SidebarItemInfo(Parcel in) {
		id = in.readInt();
		packageName = in.readString();
		className = in.readString();
		type = in.readInt();
		label = in.readString();
		checked = in.readInt() == 1 ? true : false;
		hidden = in.readInt() == 1 ? true : false;
		title = in.readString();
		position = in.readInt();
		extraData = in.readString();
	}
	
	/**
	 * Returns the index of the first window with the key, or -1 when none
	 * or the list is empty.
	 */
	public static int indexOfWindowKey(ArrayList<AppWindow> items, int windowKey) {
		int index = -1;
		
		// The list size is read once before the loop. The break makes the first match win.
		for(int i = 0, c = items.size(); i < c; i++) {
			AppWindow window = items.get(i);
			if(window.getWindowKey() == windowKey) {
				index = i;
				break;
			}
		}
		
		return index;
	}
}
