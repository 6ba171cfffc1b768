package com.fb.androidhelper.views.overscroll;

import android.widget.Scroller;

/**
 * Eases the grid offset from its current value to a target, one frame per posted run.
 */
class OverScrollGridView$ViewScroller implements Runnable
{
    OverScrollGridView gridView;
    private Scroller scroller;
    private float startOverDistance;

    OverScrollGridView$ViewScroller(OverScrollGridView gridView) {
        this.gridView = gridView;
        scroller = new Scroller(gridView.getContext());
    }

    public void animateTo(int overDistance, int duration) {
        startOverDistance = gridView.getOverDistance();
        float diff = overDistance - startOverDistance;
        // The Scroller animates only the difference; run adds it back to the starting offset.
        scroller.startScroll(0, 0, 0, (int) diff, duration);
        gridView.post(this);
    }

    public boolean isScrolling()
    {
        return !scroller.isFinished();
    }

    public void stop()
    {
        if (!scroller.isFinished())
            scroller.forceFinished(true);
    }

    @Override
    public void run() {
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            int position = (int)(startOverDistance + scroller.getCurrY());
            gridView.setOverDistance(position);

            // Reposts itself until the Scroller finishes, which stop can force at any time.
            gridView.post(this);
        }
    }
}
