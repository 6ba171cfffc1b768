/*
 * Builds its row through SeekBarPreference, so the seek bar is already in place, then sets a 70 dp
 * minimum height and 8 dp of left icon padding.
 */
package com.fb.edgebar.preferences.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fb.companion.util.DensityUtils;

/**
 * Increases the height of the seekbar preference.
 */
public class HigherSeekBarPreference extends SeekBarPreference {

    public HigherSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View v = super.onCreateView(parent);
        v.setMinimumHeight(DensityUtils.dpToPx(70.0f));
        View icon = v.findViewById(android.R.id.icon);
        // The padding is applied only when the layout contains an icon view, and it sets the other
        // three sides to 0.
        if (icon != null) {
            icon.setPadding(DensityUtils.dpToPx(8.0f), 0, 0, 0);
        }

        return v;
    }
}
