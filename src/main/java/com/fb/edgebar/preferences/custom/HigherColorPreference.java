/*
 * Gives a ColorPreference row a minimum height of 70 dp and adds 8 dp of left padding to its icon,
 * keeping all other behaviour from ColorPreference.
 */
package com.fb.edgebar.preferences.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fb.companion.util.DensityUtils;
import com.jrummyapps.android.colorpicker.ColorPreference;

public class HigherColorPreference extends ColorPreference {

    public HigherColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HigherColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View v = super.onCreateView(parent);
        v.setMinimumHeight(DensityUtils.dpToPx(70.0f));
        // Not every row layout has an icon view, so the padding step is skipped when the lookup
        // finds none; this padding replaces any top, right and bottom padding with 0.
        View icon = v.findViewById(android.R.id.icon);
        // A row layout without an icon view is left as it is; where an icon exists, its other
        // three paddings are set to 0.
        if (icon != null) {
            icon.setPadding(DensityUtils.dpToPx(8.0f), 0, 0, 0);
        }

        return v;
    }
}
