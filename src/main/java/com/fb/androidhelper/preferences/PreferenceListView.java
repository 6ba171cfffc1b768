/*
 * A LinearLayout whose addView overload sends each child to an inner container layout once one is
 * set, and to itself before that.
 */
package com.fb.androidhelper.preferences;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PreferenceListView extends LinearLayout {

    private LinearLayout container;

    /**
     * Children added before container exists are added to this view itself.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (container == null) {
            super.addView(child, index, params);
            return;
        }
        // The index and params go through unchanged, so the index counts positions inside
        // container, not this view.
        container.addView(child, index, params);
    }

    protected PreferenceListView() {
        super(null);
    }

}
