/*
 * Gives a RecyclerViewEx the same rubber-band over-scroll as the grid variant. dispatchTouchEvent
 * hands each event to handleTouch, which first forwards it to the recycler view and then, at the
 * top or bottom edge, turns the drag into a vertical offset applied through ViewOffsets. Pulls are
 * damped to a sixth, and on release the ViewScroller posts itself to animate the offset back to
 * zero. Edge and scroll checks branch on the layout manager: StaggeredGridLayoutManager, v, or
 * otherwise LinearLayoutManager. BounceScrollListener forwards scroll callbacks to an optional
 * external listener, bounces when settling ends at an edge, and reports a scroll estimate built
 * from a per-position height cache.
 */
package com.fb.androidhelper.views.overscroll;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.v;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.compat.view.ViewOffsets;
import com.fb.androidhelper.views.dynamic.RecyclerViewEx;

import java.util.Dictionary;
import java.util.Hashtable;

public class OverScrollRecyclerView extends RelativeLayout
{
    /**
     * Top over-scroll distance from startY, kept at zero or above.
     */
    private int topOverDistance;
    /**
     * Bottom over-scroll distance from startY, kept at zero or below.
     */
    private int bottomOverDistance;
    /**
     * Raw Y anchor for the over-scroll; it is reset on touch down, at the first move that reaches
     * an edge, and on direction flips.
     */
    private float startY;
    private float lastY;
    /**
     * List being over-scrolled; handleTouch forwards every event to it before any over-scroll
     * checks.
     */
    RecyclerViewEx recyclerView;
    private boolean wasDownward;
    private boolean dragging;
    /**
     * Height last seen for each adapter position when that item was the top child; getScroll sums
     * these to estimate the offset.
     */
    private Dictionary<Integer, Integer> itemHeights = new Hashtable<Integer, Integer>();


    /** You can hold a reference to this to change your refresh layout and know when a refresh is performed */
    public SwipeRefreshLayout refreshLayout;

    /**
     * Optional external listener that BounceScrollListener calls before its own handling.
     */
    RecyclerView.OnScrollListener scrollListener;
    /**
     * Last value from getScroll, refreshed in onScrolled.
     */
    int currentScroll;
    /**
     * Previous scroll state seen by BounceScrollListener, or 3 as noted there.
     */
    int scrollState;

    /**
     * Off until setOverScrollEnabled(true) is called, since a boolean field starts false.
     */
    private boolean enabled;

    OverScrollListener listener;

    ViewScroller scroller;

    public OverScrollRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scroller = new ViewScroller(this);
    }

    /**
     * this method handles the touch events and chooses when it should scroll and when not
     */
    private void  handleTouch(MotionEvent event) {

        // Forwarded before the early return, so the recycler view sees each event even when
        // over-scroll is off or blocked, or the list is empty.
        recyclerView.onParentTouchEvent(event);
        // Stops here when there are no children, over-scroll is disabled, or the recycler view has
        // set overScrollBlocked.
        if(recyclerView.getChildCount() == 0 || enabled == false || recyclerView.overScrollBlocked == true) return;
        final float y = event.getRawY();
        // All content fitting on screen counts as both top and bottom, so either pull direction
        // can over-scroll.
        final boolean atEdge =  isAtEdge(),
                onTop =  isAtTop() || atEdge,
                onBottom =  isAtBottom() || atEdge,
                atEdgeNow = onTop || onBottom,
                downward = lastY < y;
        // Touch down resets both distances and stops any spring-back, so the animation no longer
        // writes the offset.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            lastY = y;
            topOverDistance = 0;
            bottomOverDistance = 0;
            scroller.stop();
            startY = y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The first move reaching an edge with no over-scroll active re-anchors startY, so the
            // offset grows from zero.
            if (!dragging && atEdgeNow && topOverDistance <= 0 && bottomOverDistance >= 0) startY = y;
                dragging = atEdgeNow;
                // Top case: begins on a downward pull at the top, continues while topOverDistance
                // is positive, and is kept apart from an active bottom over-scroll.
                if ((onTop && downward || topOverDistance > 0) && bottomOverDistance >= 0) {
                    if (!downward) {
                        // keep the damped distance continuous when the drag direction flips
                        if(wasDownward) {
                            // Rebases so that y - startY equals the damped sixth just shown. With
                            // startY 100, a drag down to 700 shows 100; turning up at 694 sets
                            // startY to 595, so topOverDistance and the offset both become 99.
                            startY = y - (y - startY) / 6.f;
                        }
                        topOverDistance = (int) (y - startY);
                    } else {
                        topOverDistance = (int) (y - startY);
                    }
                    // Clamped so the top case never produces a negative offset.
                    topOverDistance = topOverDistance >= 0 ? topOverDistance : 0;

                    // Downward pulls are damped to a sixth; upward moves from the rebased anchor
                    // apply one to one.
                    setOverDistance(!downward ? topOverDistance : topOverDistance / 6);
                } else if ((onBottom && !downward || bottomOverDistance < 0) && topOverDistance <= 0){
                    if (downward) {
                        if(!wasDownward) {
                            // Same rebase when the drag turns downward after moving up, keeping
                            // the offset continuous.
                            startY = y - (y - startY) / 6.f;
                        }
                        bottomOverDistance = (int) (y - startY);
                    } else {
                        bottomOverDistance = (int) (y - startY);
                    }
                    // Clamped to zero or below so the bottom case never shifts the list down.
                    bottomOverDistance = bottomOverDistance <= 0 ? bottomOverDistance : 0;

                    setOverDistance(downward ? bottomOverDistance : bottomOverDistance / 6);
                }
                // Remembered so the next move can detect a direction flip.
                wasDownward = downward;
                lastY = y;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // On release or cancel, any remaining over-scroll is animated to zero over 200 ms.
            if (topOverDistance > 0) {
                scroller.animateTo(0, 200);
            } else if (bottomOverDistance < 0) {
                scroller.animateTo(0, 200);
            }
        }
    }

    /**
     * Checks if the list is at the top
     */
    final boolean isAtTop() {

        // An empty list is never at the top.
        if(recyclerView.getChildCount() == 0) return false;
        if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
        {
            // With a staggered grid, true when one of the positions from a(null) is 0 and the view
            // the layout manager gives for it has its top exactly at the top padding.
            for(int i : ((StaggeredGridLayoutManager)this.recyclerView.getLayoutManager()).a((int[]) null))
                if(i == 0 && recyclerView.getLayoutManager().a(i).getTop() == recyclerView.getPaddingTop()) return true;
            return false;
        }
        else if(recyclerView.getLayoutManager() instanceof v)
        {
            // For the other managers, i() must be 0 and the first child's top must be at or below
            // the top padding.
            return ((v)this.recyclerView.getLayoutManager()).i() == 0 && this.recyclerView.getChildAt(0).getTop() >= recyclerView.getPaddingTop();
        }
        else return ((LinearLayoutManager)this.recyclerView.getLayoutManager()).i() == 0 &&
                this.recyclerView.getChildAt(0).getTop() >= recyclerView.getPaddingTop();
    }

    /**
     * Checks if the list is at the bottom
     */
    final boolean isAtBottom() {

        // An empty list is never at the bottom.
        if(recyclerView.getChildCount() == 0) return false;
        if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
        {
            for(int i : ((StaggeredGridLayoutManager)this.recyclerView.getLayoutManager()).b((int[]) null))
            {
                View v = this.recyclerView.getLayoutManager().a(i);
                // The view must exist, its position must equal adapter().a() - 1, and its bottom
                // must sit exactly at the height minus the bottom padding.
                if(v != null && i == this.recyclerView.getAdapter().a() - 1 &&
                        v.getBottom() == this.recyclerView.getHeight() - this.recyclerView.getPaddingBottom()) return true;
            }

            return false;
        }
        else if(recyclerView.getLayoutManager() instanceof v)
        {
            final int last = ((v)this.recyclerView.getLayoutManager()).k();
            View v = this.recyclerView.getChildAt(this.recyclerView.getChildCount() - 1);
            // Requires the last child to exist, the value from k() to equal adapter().a() - 1, and
            // that child's bottom to sit exactly at the height minus the bottom padding.
            return v != null && last == this.recyclerView.getAdapter().a() - 1 &&
                    v.getBottom() == this.recyclerView.getHeight() - this.recyclerView.getPaddingBottom();
        }
        else
        {
            final int last = ((LinearLayoutManager)this.recyclerView.getLayoutManager()).k();
            View v = this.recyclerView.getChildAt(this.recyclerView.getChildCount() - 1);
            return v != null && last == this.recyclerView.getAdapter().a() - 1 &&
                    v.getBottom() == this.recyclerView.getHeight() - this.recyclerView.getPaddingBottom();
        }
    }

    /**
     * Checks if the list is at both ends
     */
    private boolean isAtEdge() {

        // An empty list counts as being at both edges; handleTouch returns before reaching this in
        // that case.
        if(recyclerView.getChildCount() == 0) return true;
        if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
        {
            final int first[] = ((StaggeredGridLayoutManager)this.recyclerView.getLayoutManager()).a((int[]) null);
            final int last[] = ((StaggeredGridLayoutManager)this.recyclerView.getLayoutManager()).c((int[]) null);

            // Both edges count as reached when 0 is in the first array and adapter().a() - 1 is in
            // the last; unlike isAtTop and isAtBottom, no pixel positions are compared.
            return containsPosition(first, 0) && containsPosition(last, this.recyclerView.getAdapter().a() - 1);
        }
        else if(recyclerView.getLayoutManager() instanceof v)
        {
            final int first = ((v)this.recyclerView.getLayoutManager()).j();
            final int last = ((v)this.recyclerView.getLayoutManager()).l();

            // Compares positions only: j() must be 0 and l() must equal adapter().a() - 1.
            return first == 0 && last == this.recyclerView.getAdapter().a() - 1;
        }
        else
        {
            final int first = ((LinearLayoutManager)this.recyclerView.getLayoutManager()).j();
            final int last = ((LinearLayoutManager)this.recyclerView.getLayoutManager()).l();

            return first == 0 && last == this.recyclerView.getAdapter().a() - 1;
        }
    }

    private static boolean containsPosition(int[] positions, int position)
    {
        // Linear scan; an empty array gives false.
        for(int p : positions)
            if(p == position) return true;
        return false;
    }

    final int getOverDistance() {
        // Offset read back through ViewOffsets and truncated to whole pixels; the ViewScroller
        // starts its animation from this value.
        return (int) ViewOffsets.getOffsetY(recyclerView);
    }

    final int getScroll() {

        // An empty list reports zero.
        if(recyclerView.getChildCount() == 0)
            return 0;

        View first = recyclerView.getChildAt(0);
        // Starts with how far the first child is scrolled above the list's top.
        int scroll = -first.getTop();

        // Stays -1 if a staggered grid returns no positions, so the loop below adds nothing.
        int topItem = -1;
        if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
        {
            final int tops[] = ((StaggeredGridLayoutManager)this.recyclerView.getLayoutManager()).a((int[]) null);
            if(tops.length > 0) topItem = tops[0];
        }
        else if(recyclerView.getLayoutManager() instanceof v)
        {
            topItem = ((v)this.recyclerView.getLayoutManager()).i();
        }
        else topItem = ((LinearLayoutManager)this.recyclerView.getLayoutManager()).i();

        // Caches the top item's current height, then adds the cached heights of all earlier
        // positions; positions never seen as the top child add nothing. For example, top item 2
        // with a top of -30 and cached heights of 100 and 120 for positions 0 and 1 gives 30 + 220
        // = 250.
        itemHeights.put(topItem, first.getHeight());
        for(int i = 0; i < topItem; i++)
        {
            if(itemHeights.get(i) != null) scroll += itemHeights.get(i);
        }

        return scroll;
    }

    final void setOverDistance(float overDistance) {
        // Applies the offset through ViewOffsets and reports it, truncated to an int, to the
        // listener if one is set.
        ViewOffsets.setOffsetY(recyclerView, overDistance);
        if(listener != null) listener.onOverScroll((int)overDistance);
    }

    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Every event passes through handleTouch before normal dispatch; the dispatch result is
        // unchanged.
        handleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public SwipeRefreshLayout getRefreshLayout() { return refreshLayout; }

    public RecyclerViewEx getView() { return recyclerView; }

    /**
     * Only stores the listener; BounceScrollListener calls it from its own callbacks.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener listener)
    {
        scrollListener = listener;
    }


    public void setOverScrollEnabled(boolean enabled)
    {
        // Takes effect from the next touch event, since handleTouch checks the flag on every call.
        this.enabled = enabled;
    }

    public void setOverScrollListener(OverScrollListener listener)
    {
        this.listener = listener;
    }

    /**
     * Spring-back animator that posts itself on the layout and applies one Scroller step per run
     * until the Scroller finishes.
     */
    static class ViewScroller implements Runnable
    {
        OverScrollRecyclerView recyclerView;
        private Scroller scroller;
        /**
         * Offset at the start of the current animation; Scroller Y values, which start at 0, are
         * added to it.
         */
        private float startOverDistance;

        ViewScroller(OverScrollRecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            scroller = new Scroller(recyclerView.getContext());
        }

        public void animateTo(int overDistance, int duration) {
            // Starting from an offset of -90 toward 0, diff is 90, so the Scroller runs from 0 to
            // 90 and the offset moves from -90 to 0.
            startOverDistance = recyclerView.getOverDistance();
            float diff = overDistance - startOverDistance;
            scroller.startScroll(0, 0, 0, (int) diff, duration);
            recyclerView.post(this);
        }

        public boolean isScrolling()
        {
            return !scroller.isFinished();
        }

        public void stop()
        {
            // A forced finish makes the next posted run() do nothing, which ends the loop.
            if (!scroller.isFinished())
                scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Applies start plus the current Scroller offset, then reposts until the Scroller is
            // finished.
            if (!scroller.isFinished()) {
                scroller.computeScrollOffset();
                int position = (int)(startOverDistance + scroller.getCurrY());
                recyclerView.setOverDistance(position);

                recyclerView.post(this);
            }
        }
    }

    /**
     * Wraps the external scroll listener, adds an end-of-settle bounce at the edges, and reports
     * scroll estimates to the OverScrollListener.
     */
    static class BounceScrollListener extends RecyclerView.OnScrollListener
    {
        OverScrollRecyclerView recyclerOwner;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The external listener is called first, before currentScroll is updated.
            if(recyclerOwner.scrollListener != null)
            {
                recyclerOwner.scrollListener.onScrolled(recyclerView, dx, dy);
            }

            // Recomputes the estimate on each scroll, so the height cache keeps filling as items
            // reach the top.
            recyclerOwner.currentScroll = recyclerOwner.getScroll();
            if(recyclerOwner.listener != null) recyclerOwner.listener.onScroll(recyclerOwner.currentScroll, recyclerOwner.recyclerView.getPaddingTop(), recyclerOwner.recyclerView.getPaddingBottom());
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if(recyclerOwner.scrollListener != null)
            {
                recyclerOwner.scrollListener.onScrollStateChanged(recyclerView, newState);
            }

            // Bounces only when a settle comes to rest; a stored 3 never matches SETTLING, so
            // settling that began during a spring-back ends without a bounce.
            if (recyclerOwner.scrollState == RecyclerView.SCROLL_STATE_SETTLING &&
                    newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                if(recyclerOwner.isAtTop())
                {
                    // Moves the list down by 1% of its height over 90 ms, then a second 1%
                    // translation upward starts at 90 ms and lasts 140 ms. AnimationSet(false)
                    // keeps each animation's own decelerate interpolator, and neither keeps its
                    // end state.
                    AnimationSet anim = new AnimationSet(false);

                    TranslateAnimation up = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF,  0f,
                            Animation.RELATIVE_TO_SELF,  0.01f
                    );
                    up.setDuration(90);
                    up.setInterpolator(recyclerOwner.getContext(), android.R.anim.decelerate_interpolator);
                    up.setFillAfter(false);

                    TranslateAnimation down = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF,  0f,
                            Animation.RELATIVE_TO_SELF, - 0.01f
                    );
                    down.setStartOffset(90);
                    down.setDuration(140);
                    down.setInterpolator(recyclerOwner.getContext(), android.R.anim.decelerate_interpolator);
                    down.setFillAfter(false);

                    anim.addAnimation(up);
                    anim.addAnimation(down);
                    recyclerOwner.recyclerView.startAnimation(anim);
                }
                else if(recyclerOwner.isAtBottom())
                {
                    // Same two-step bounce with the directions reversed for the bottom edge.
                    AnimationSet anim = new AnimationSet(false);

                    TranslateAnimation up = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF,  0f,
                            Animation.RELATIVE_TO_SELF,  - 0.01f
                    );
                    up.setDuration(90);
                    up.setInterpolator(recyclerOwner.getContext(), android.R.anim.decelerate_interpolator);
                    up.setFillAfter(false);

                    TranslateAnimation down = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF,  0f,
                            Animation.RELATIVE_TO_SELF, 0.01f
                    );
                    down.setStartOffset(90);
                    down.setDuration(140);
                    down.setInterpolator(recyclerOwner.getContext(), android.R.anim.decelerate_interpolator);
                    down.setFillAfter(false);

                    anim.addAnimation(up);
                    anim.addAnimation(down);
                    recyclerOwner.recyclerView.startAnimation(anim);
                }
            }

            // 3 marks settling that started while the over-scroll was still animating back
            recyclerOwner.scrollState = newState == RecyclerView.SCROLL_STATE_SETTLING &&
                    recyclerOwner.scroller.isScrolling()
                    ? 3
                    : newState;
        }
    }
}
