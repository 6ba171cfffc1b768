/*
 * Reads every row of the DataBaseHelper table once, ordered by position, into parallel lists that
 * share one index per row, so index i always describes the same entry. Icons are built after the
 * cursor is closed: each one comes from iconManager and is placed over a theme default background
 * for some action codes. Callers then read titles, action codes, package and activity values, and
 * icons by index. They can also store a per-entry y value, which starts at 0.
 */
package com.fb.glovebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fb.glovebox.db.DataBaseHelper;

import java.util.ArrayList;

public class actionsManager {
	    
	Context mContext;
	/**
	 * All of these lists are filled together, one element per row, so they must be kept the same
	 * length.
	 */
	ArrayList<String> app_string;  //Title from list.
    ArrayList<String> app_action_value;  
    ArrayList<String> app_action_value_activity;  
    ArrayList<Integer> app_action;  
    ArrayList<Drawable> app_icons; 
    ArrayList<Integer> app_y;  
    ArrayList<String> app_icon_value; 
    private SharedPreferences prefs;
     
    public actionsManager(Context context) {
    	mContext = context;
    	prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    	
		try {
    		app_string = new ArrayList<String>();
			app_action = new ArrayList<Integer>();
			app_action_value = new ArrayList<String>();
			app_action_value_activity = new ArrayList<String>();
			app_icons = new ArrayList<Drawable>();
			app_y = new ArrayList<Integer>();
			app_icon_value = new ArrayList<String>();
	    	DataBaseHelper db = new DataBaseHelper(mContext);
	    	// Sorting by position makes each list index follow the stored display order; the _id
	    	// column is selected but never read.
	    	String x = "SELECT _id, title, package, activity, action, icon FROM "+db.TABLE+" ORDER BY position ASC ;";
	    	Cursor mCursor = db.getReadableDatabase().rawQuery(x, null);
	    	if (mCursor != null ) {
	            mCursor.moveToFirst();
	            // Reads columns 1 through 5 of each row, moving forward until the cursor passes
	            // the last row; an empty table leaves every list empty.
	            while (mCursor.isAfterLast() == false) {
	                if (mCursor != null) {
	                	app_string.add(mCursor.getString(1));
	                	app_action_value.add(mCursor.getString(2));
	                	app_action_value_activity.add(mCursor.getString(3));
	                	app_action.add(mCursor.getInt(4));
	                	app_y.add(0);
	                	app_icon_value.add(mCursor.getString(5));
	                	mCursor.moveToNext();
	                }
	            }
	            mCursor.close();
	            db.close();
	    	
		    	// Icons are loaded in a second pass, one per row, in the same order as the other
		    	// lists.
		    	for (int i = 0; i < app_action_value.size(); i++) {
		    		app_icons.add(loadIcon(app_action.get(i), app_action_value_activity.get(i), app_action_value.get(i), app_icon_value.get(i)));
		    		
		    	}
		    }
		}
		catch(Exception e) {
			// Any failure ends loading; rows already added stay in the lists.
			Log.e("Loading apps list (apps.java)", e.getMessage());
		}
    }

	private Drawable loadIcon(int action, String activity, String packageName, String icon) {
		Drawable returnIcon;
		Resources resources = mContext.getResources();
		String myPackage = mContext.getPackageName();
		// The "theme_icon_default" preference stores a drawable entry name, and its default is
		// deafult_ubuntu's name; getIdentifier returns 0 when no drawable has that name.
		int icon_default = resources.getIdentifier(prefs.getString("theme_icon_default", resources.getResourceEntryName(R.drawable.deafult_ubuntu)), "drawable", myPackage);
		iconManager im = new iconManager(mContext, action);
		im.setPackage(packageName);
		im.setActivity(activity);
		im.setIcon(icon);

		// Actions with a positive code, or code -4, get their icon drawn over the default
		// background, but only when that background resolved to a non-zero id.
		if ((action > 0 || action == -4) && icon_default > 0)
			returnIcon = im.getIconDrawable_SetBg(im.getIconDrawable(),mContext.getResources().getDrawable(icon_default));
		else
			returnIcon = im.getIconDrawable();
		return returnIcon;		
	}
	
	public int getCount() {
    	// Uses the icon-value list, which has one entry for each row read.
    	return app_icon_value.size();
    }
    
    public int get_action(int sel) {
    	// A negative index returns -1 instead of reading the list; an index past the end still
    	// throws.
    	if (sel>=0)
    		return app_action.get(sel);
    	else
    		return -1;
    }

    public int get_y(int sel) {
    	return app_y.get(sel);
    }
    
    public int set_y(int sel, int val) {
    	// ArrayList.set returns the value that was stored before the change.
    	return app_y.set(sel, val);
    }

    public String get_action_value(int sel) {
    	return app_action_value.get(sel);
    }

    public String get_action_value_activity(int sel) {
    	return app_action_value_activity.get(sel);
    }
    
    public Drawable get_icon(int sel) {
    	return app_icons.get(sel);
    }
    
    public String getTitle(int sel) {
    	return app_string.get(sel);
    }
    
}
