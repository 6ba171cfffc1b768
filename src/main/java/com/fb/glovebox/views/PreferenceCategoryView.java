/*
 * Inflates the category header layout into this LinearLayout and fills its title from the first
 * styled attribute. When no title attribute is set, the title view is hidden.
 */
package com.fb.glovebox.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fb.glovebox.R;
import com.fb.glovebox.StyleAttrs;
import com.fb.glovebox.preferences.PreferenceStore;

/**
 * Category header for a group of preference views, showing an optional title.
 */
public class PreferenceCategoryView extends LinearLayout {
	final Context context;
	
	PreferenceStore prefs;
	
	String title;

	TextView titleView;
		
	
	public PreferenceCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		prefs = new PreferenceStore(this.context);
		
		TypedArray a = getContext()
				.obtainStyledAttributes(attrs, StyleAttrs.PreferenceCategoryView);
		
		// A missing attribute yields null, which hides the title below.
		title = a.getString(0);
		
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.preference_category_view, this, true);
			
			// View lookup and text setup run only on a device, not in the layout editor.
			if (!isInEditMode()) {
				titleView = (TextView) findViewById(R.id.txtTitle);
				
				if (title == null) {
					titleView.setVisibility(View.GONE);
				} else {
					titleView.setText(title);	
				}
			}			
		} finally {
			// Recycling in finally returns the TypedArray even if inflation throws.
			a.recycle();	
		}
	}
}
