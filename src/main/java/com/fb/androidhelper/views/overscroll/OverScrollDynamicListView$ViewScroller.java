package com.fb.androidhelper.views.overscroll;

import android.widget.Scroller;

// OverScroll Scroller
class OverScrollDynamicListView$ViewScroller implements Runnable {
    OverScrollDynamicListView overScrollView;

    private Scroller scroller;
    /**
     * Over distance when the animation started; scroller values are offsets from it.
     */
    private float baseDistance;

    OverScrollDynamicListView$ViewScroller(OverScrollDynamicListView overScrollView) {
        this.overScrollView = overScrollView;
        scroller = new Scroller(overScrollView.getContext());
    }

    public void animateOverDistance(int endDistance, int duration) {
        baseDistance = overScrollView.getOverDistance();
        // Scroller runs from 0 to the signed gap, so settling from 120 to 0 scrolls by -120.
        float distance = endDistance - baseDistance;
        scroller.startScroll(0, 0, 0, (int)distance, duration);
        overScrollView.post(this);
    }

    public boolean isScrolling() {
        return !scroller.isFinished();
    }

    public void stopScrolling() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    @Override
    public void run() {
        // Re-posts itself each frame until the scroller finishes or stopScrolling ends it.
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            int distance = (int)(baseDistance + scroller.getCurrY());
            overScrollView.setOverDistance(distance);
            overScrollView.post(this);
        }
    }
}
