/*
 * A GridLayoutManager whose smooth scrolls run through a SlowSmoothScroller built with a
 * configurable speed value, 70 by default, and whose scrolling on either axis is gated by a flag.
 * The flag is ANDed with the superclass answer, so it can only narrow the directions the
 * orientation allows, never widen them.
 */
package com.fb.companion.views.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class CustomGridLayoutManager extends GridLayoutManager {

    /**
     * Read each time a smooth scroll starts, so a change affects only scrolls started after it.
     */
    private float scrollSpeed = 70f;

    private boolean scrollEnabled = true;


    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }


    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }


    public void setScrollSpeed(float scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }


    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled & super.canScrollHorizontally();
    }


    @Override
    public boolean canScrollVertically() {
        return scrollEnabled & super.canScrollVertically();
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller per call picks up the speed in effect at that moment; the state argument
        // is not used.
        SlowSmoothScroller smoothScroller = new SlowSmoothScroller(recyclerView.getContext(), scrollSpeed);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
