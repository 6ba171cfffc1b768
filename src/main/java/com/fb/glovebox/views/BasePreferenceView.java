/*
 * Preference view that reads two boolean style attributes and acts on them. refresh makes every
 * preference change reload through ActivityUtils. clearOnDetach makes each save check finish the
 * current activity. The premium check is handed to PreferenceSupport.
 */
package com.fb.glovebox.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fb.androidhelper.preferences.PreferenceViewDB;
import com.fb.glovebox.R;
import com.fb.glovebox.support.PreferenceSupport;
import com.fb.glovebox.util.ActivityUtils;

public class BasePreferenceView extends PreferenceViewDB {

	/**
	 * Set from the XML attribute, and can later be changed through setRefresh.
	 */
	private boolean refresh;
	private boolean clearOnDetach;
	private ActivityUtils helper;
	private Context context;
	
	public BasePreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		helper = new ActivityUtils(this.context);
		// Both default to false when unset.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BasePreferenceView);
		refresh = a.getBoolean(R.styleable.BasePreferenceView_refresh, false);
		clearOnDetach = a.getBoolean(R.styleable.BasePreferenceView_clearOnDetach, false);
		// The TypedArray is recycled only after both values are read.
		a.recycle();		
	}

	@Override
	public boolean isPremiumPurchased(Context context) {
		return PreferenceSupport.isPremiumPurchased(context);
	}

	@Override
	public void onPreferenceChanged() {
		if(refresh) helper.reload();
	}
	
	@Override
	public boolean isSaveAllowed() {
		// Save is never refused. Finishing the activity is only a side effect before returning
		// true.
		if(clearOnDetach) ActivityUtils.finishActivity(context);
		return true;
	}

	/**
	 * Replaces the XML value. It applies from the next preference change onward.
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}
}
