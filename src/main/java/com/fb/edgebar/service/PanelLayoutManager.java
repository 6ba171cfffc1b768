/*
 * Smooth scrolls to an adapter position in a grid at a fixed time per inch, so a scroll lasts as
 * long for the same physical distance on any screen density. Each smoothScrollToPosition call
 * builds a new scroller, sets its target and hands it to the base class to run.
 */
package com.fb.edgebar.service;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class PanelLayoutManager extends GridLayoutManager {

    public PanelLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
    }

    public PanelLayoutManager(final Context context, final int spanCount, final int orientation, final boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        final RecyclerView.SmoothScroller smoothScroller = new PositionScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class PositionScroller extends LinearSmoothScroller {

        private PositionScroller(final Context context) {
            super(context);
        }

        // 250 ms per inch of scroll distance
        @Override
        protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
            // At 160 dpi this gives 250 / 160, about 1.56 ms per pixel; at 480 dpi, about 0.52 ms.
            return 250f / displayMetrics.densityDpi;
        }
    }

}
