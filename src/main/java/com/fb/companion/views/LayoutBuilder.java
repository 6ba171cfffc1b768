/*
 * Builds RecyclerView layout managers whose scrolling can be switched off. Each shorter
 * createLayoutManager overload fills in defaults and hands off to the six-argument form. That form
 * picks a linear, grid or staggered grid manager by type code and applies the scroll lock through
 * the chained setScrollLocked. Each of the three nested managers allows scrolling only along its
 * own orientation, and only while it is unlocked.
 */
package com.fb.companion.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class LayoutBuilder {

    /**
     * Defaults are the linear type (0), one span (which the linear manager never reads), vertical
     * orientation, not reversed and unlocked.
     */
    public static RecyclerView.LayoutManager createLayoutManager(Context context) {
        return createLayoutManager(context, 0, 1, LinearLayoutManager.VERTICAL);
    }

    /**
     * Only the type is given, and a grid gets two spans: createLayoutManager(ctx, 1) yields a
     * two-column vertical grid.
     */
    public static RecyclerView.LayoutManager createLayoutManager(Context context, int layoutType) {
        return createLayoutManager(context, layoutType, 2, LinearLayoutManager.VERTICAL);
    }

    public static RecyclerView.LayoutManager createLayoutManager(Context context, int layoutType, int spanCount) {
        return createLayoutManager(context, layoutType, spanCount, LinearLayoutManager.VERTICAL);
    }

    /**
     * Passes reverseLayout false and isStatic false, so every shorter overload returns a manager
     * that can scroll.
     */
    public static RecyclerView.LayoutManager createLayoutManager(Context context, int layoutType, int spanCount, int orientation) {
        return createLayoutManager(context, layoutType, spanCount, orientation, false, false);
    }

    // layoutType: 1 grid, 2 staggered grid, anything else linear
    public static RecyclerView.LayoutManager createLayoutManager(Context context, int layoutType, int spanCount, int orientation, boolean reverseLayout, boolean isStatic) {
        RecyclerView.LayoutManager layoutManager;
        // The staggered grid branch takes no Context and drops reverseLayout. With isStatic true,
        // all three branches refuse scrolling on both axes.
        switch (layoutType) {
            case 1:
                // setScrollLocked returns the same instance, so the chained call still assigns the
                // configured manager.
                layoutManager = new StaticGridLayoutManager(context, spanCount, orientation, reverseLayout).setScrollLocked(isStatic);
                break;
            case 2:
                layoutManager = new StaticStaggeredGridLayoutManager(spanCount, orientation).setScrollLocked(isStatic);
                break;
            default:
                layoutManager = new StaticLinearLayoutManager(context, orientation, reverseLayout).setScrollLocked(isStatic);
                break;
        }

        return layoutManager;
    }

    public static class StaticLinearLayoutManager extends LinearLayoutManager {

        /**
         * Starts locked, so a manager built directly through a constructor stays still until
         * setScrollLocked(false); the factory always sets the flag itself.
         */
        private boolean scrollLocked = true;

        public StaticLinearLayoutManager(Context context) {
            super(context);
        }

        public StaticLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollVertically() {
            // RecyclerView asks these methods before scrolling on an axis. Returning false for the
            // cross axis, or whenever locked, stops touch scrolling there.
            return !scrollLocked && getOrientation() == LinearLayoutManager.VERTICAL;
        }

        @Override
        public boolean canScrollHorizontally() {
            return !scrollLocked && getOrientation() == LinearLayoutManager.HORIZONTAL;
        }

        public StaticLinearLayoutManager setScrollLocked(boolean scrollLocked) {
            this.scrollLocked = scrollLocked;
            return this;
        }
    }

    /**
     * Same locking rule as the linear manager, over StaggeredGridLayoutManager, which has no
     * reverseLayout constructor argument here.
     */
    public static class StaticStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

        private boolean scrollLocked = true;

        public StaticStaggeredGridLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        @Override
        public boolean canScrollVertically() {
            return !scrollLocked && getOrientation() == StaggeredGridLayoutManager.VERTICAL;
        }

        @Override
        public boolean canScrollHorizontally() {
            return !scrollLocked && getOrientation() == StaggeredGridLayoutManager.HORIZONTAL;
        }

        public StaticStaggeredGridLayoutManager setScrollLocked(boolean scrollLocked) {
            this.scrollLocked = scrollLocked;
            return this;
        }
    }

    /**
     * Same locking rule over GridLayoutManager; the orientation check uses the grid's own
     * orientation.
     */
    public static class StaticGridLayoutManager extends GridLayoutManager {

        private boolean scrollLocked = true;

        public StaticGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public StaticGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollVertically() {
            return !scrollLocked && getOrientation() == GridLayoutManager.VERTICAL;
        }

        @Override
        public boolean canScrollHorizontally() {
            return !scrollLocked && getOrientation() == GridLayoutManager.HORIZONTAL;
        }

        public StaticGridLayoutManager setScrollLocked(boolean scrollLocked) {
            this.scrollLocked = scrollLocked;
            return this;
        }
    }
}
