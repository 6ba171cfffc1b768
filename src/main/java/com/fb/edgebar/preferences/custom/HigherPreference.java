/*
 * Builds a plain Preference row with a minimum height of 70 dp and, when the row has an icon, 8 dp
 * of left padding on that icon.
 */
package com.fb.edgebar.preferences.custom;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fb.companion.util.DensityUtils;

public class HigherPreference extends Preference {

    public HigherPreference(Context context) {
        super(context);
    }

    public HigherPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View v = super.onCreateView(parent);
        v.setMinimumHeight(DensityUtils.dpToPx(70.0f));
        View icon = v.findViewById(android.R.id.icon);
        if (icon != null) {
            icon.setPadding(DensityUtils.dpToPx(8.0f), 0, 0, 0);
        }

        return v;
    }
}
