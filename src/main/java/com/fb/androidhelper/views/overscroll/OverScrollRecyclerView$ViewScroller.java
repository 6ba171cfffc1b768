package com.fb.androidhelper.views.overscroll;

import android.widget.Scroller;

/**
 * Eases the RecyclerView offset back to a target, one frame per posted run.
 */
class OverScrollRecyclerView$ViewScroller implements Runnable
{
    OverScrollRecyclerView recyclerView;
    private Scroller scroller;
    private float startOverDistance;

    OverScrollRecyclerView$ViewScroller(OverScrollRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        scroller = new Scroller(recyclerView.getContext());
    }

    public void animateTo(int overDistance, int duration) {
        startOverDistance = recyclerView.getOverDistance();
        float diff = overDistance - startOverDistance;
        // Only the difference is animated; run adds it to the starting offset each frame.
        scroller.startScroll(0, 0, 0, (int) diff, duration);
        recyclerView.post(this);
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
            recyclerView.setOverDistance(position);

            // Keeps reposting until the Scroller finishes or stop forces it done.
            recyclerView.post(this);
        }
    }
}
