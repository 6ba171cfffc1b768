/*
 * Builds a RecyclerView layout manager from an integer kind code plus span, orientation and
 * reverse-layout settings. The shorter overloads fill in defaults and all end in the six-argument
 * version. Each result is one of the three nested Static subclasses, which scroll only along their
 * own orientation and only while unlocked. The builder always sets the lock from its scrollLocked
 * argument, and the shorter overloads pass false, so their results can scroll. A manager built
 * directly with a constructor stays locked until setScrollLocked(false) is called.
 */
package com.fb.companion.views.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class LayoutBuilder {

    // layoutManager: 1 = grid, 2 = staggered grid, anything else = linear

    public static RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Kind 0 falls to the linear default, so the span of 1 passed here is not used.
        return LayoutBuilder.createLayoutManager(context, 0, 1, LinearLayoutManager.VERTICAL);
    }

    public static RecyclerView.LayoutManager createLayoutManager(Context context, int layoutManager) {
        // Span defaults to 2, which the grid and staggered branches use as their column count; a
        // linear result ignores it.
        return LayoutBuilder.createLayoutManager(context, layoutManager, 2, LinearLayoutManager.VERTICAL);
    }

    public static RecyclerView.LayoutManager createLayoutManager(Context context, int layoutManager, int span) {
        return LayoutBuilder.createLayoutManager(context, layoutManager, span, LinearLayoutManager.VERTICAL);
    }

    public static RecyclerView.LayoutManager createLayoutManager(Context context, int layoutManager, int span, int orientation) {
        return LayoutBuilder.createLayoutManager(context, layoutManager, span, orientation, false, false);
    }

    public static RecyclerView.LayoutManager createLayoutManager(Context context, int layoutManager, int span, int orientation, boolean reverseLayout, boolean scrollLocked) {
        RecyclerView.LayoutManager lm;
        switch (layoutManager) {
        case 1:
            // setScrollLocked returns the same instance, so the configured manager can be assigned
            // in one expression.
            lm = new StaticGridLayoutManager(context, span, orientation, reverseLayout).setScrollLocked(scrollLocked);
            break;
        case 2:
            // The staggered manager takes no Context or reverseLayout, so reverseLayout is dropped
            // in this branch.
            lm = new StaticStaggeredGridLayoutManager(span, orientation).setScrollLocked(scrollLocked);
            break;
        default:
            // Any code other than 1 or 2, including negatives, lands here; span is not used.
            lm = new StaticLinearLayoutManager(context, orientation, reverseLayout).setScrollLocked(scrollLocked);
            break;
        }
        return lm;
    }

    public static class StaticLinearLayoutManager extends LinearLayoutManager {

        /**
         * Defaults to locked, so an instance made with the constructors alone cannot scroll on
         * either axis.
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
            // True only when unlocked and vertical; an unlocked VERTICAL manager returns true here
            // and false from canScrollHorizontally.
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

    public static class StaticStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

        /**
         * Same default lock and per-orientation rule as the linear manager above.
         */
        private boolean scrollLocked = true;

        public StaticStaggeredGridLayoutManager(int columnCount, int orientation) {
            super(columnCount, orientation);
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

    public static class StaticGridLayoutManager extends GridLayoutManager {

        /**
         * Same default lock and per-orientation rule as the linear manager; the span count does
         * not affect scrolling.
         */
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
