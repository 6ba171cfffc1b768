/*
 * Wraps a GridView in a RelativeLayout and adds a rubber-band over-scroll. Touches seen in
 * dispatchTouchEvent go to handleTouch, which turns a drag at the grid's top or bottom edge into a
 * damped vertical translation of the grid through setOverDistance. On release, the ViewScroller
 * posts itself repeatedly to animate that translation back to zero, and a new touch stops it.
 * BounceScrollListener plays a short bounce when a fling ends at an edge and reports positions
 * computed by getScroll. All of these share the drag anchors, scrollState and the
 * OverScrollListener that receives scroll and over-scroll values.
 */
package com.fb.androidhelper.views.overscroll;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Scroller;


public class OverScrollGridView extends RelativeLayout
{
    /**
     * Over-scroll past the top in raw pixels from startY, kept at zero or above; while it is
     * positive, a drag is treated as top over-scroll even away from the edge.
     */
    private int topOverDistance;
    /**
     * Mirror of topOverDistance for the bottom: kept at zero or below, and negative while the grid
     * is pulled up past its last row.
     */
    private int bottomOverDistance;
    /**
     * Raw screen Y that over-scroll distances are measured from; it is reset on touch down,
     * re-anchored when the drag first reaches an edge, and rebased when the drag direction flips.
     */
    private float startY;
    /**
     * Raw Y of the previous event, compared with the current one to decide whether the finger
     * moves downward.
     */
    private float lastY;
    GridView gridView;
    int paddingTop;
    int paddingBottom;
    /**
     * Direction of the previous move, so handleTouch can tell when the drag has just reversed.
     */
    private boolean wasDownward;
    /**
     * True while the previous move happened at an edge, so startY is re-anchored only on the first
     * move that reaches an edge.
     */
    private boolean dragging;

    /**
     * Latest value from getScroll, refreshed on each onScroll callback.
     */
    public int currentScroll;
    /**
     * Previous scroll state seen by BounceScrollListener, or 3 as described there; used to detect
     * a fling that comes to rest.
     */
    int scrollState;
    /**
     * Over-scroll handling runs only while this is true; as a boolean field it starts false.
     */
    public boolean enabled;

    OverScrollListener listener;

    /**
     * Drives the spring-back of the translation; it is created in the constructor so handleTouch
     * can stop it from the first touch.
     */
    ViewScroller scroller;

    public OverScrollGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scroller = new ViewScroller(this);
    }


    /**
     * Gets the height for the given position, necessary for calculating the scrollTop
     */
    private int getHeightForPosition(int position)
    {
        // Rounds position / columns up to whole rows, then multiplies by the first child's height:
        // with 3 columns, position 7 gives row 2 with remainder 1, so row 3, and 100 px children
        // give 300. Every row is taken to be as tall as the first child.
        int row = position / getNumColumns();
        if(position - getNumColumns() * row > 0)
            row += 1;
        return gridView.getChildAt(0).getHeight() * row;
    }

    /**
     * this method handles the touch events and chooses when it should scroll and when not
     */
    private void  handleTouch(MotionEvent event) {
        // Returns early when there are no laid-out children, since the edge checks read child 0,
        // and while over-scroll is off.
        if(gridView.getChildCount() == 0 || enabled == false) return;
        final float y = event.getRawY();
        // When all content fits, the grid counts as being at both the top and the bottom, so
        // either pull direction can over-scroll.
        final boolean atEdge =  isAtEdge(),
                onTop =  isAtTop() || atEdge,
                onBottom =  isAtBottom() || atEdge,
                atEdgeNow = onTop || onBottom,
                downward = lastY < y;
        // A new touch clears both distances and stops any running spring-back, so the animation no
        // longer writes the translation.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            lastY = y;
            topOverDistance = 0;
            bottomOverDistance = 0;
            scroller.stop();
            startY = y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // On the first move at an edge with no over-scroll active, startY is anchored here so
            // the over-scroll grows from zero rather than from the whole drag so far.
            if (!dragging && atEdgeNow && topOverDistance <= 0 && bottomOverDistance >= 0) startY = y;
            dragging = atEdgeNow;
            // Top over-scroll begins only on a downward pull at the top, then continues while
            // topOverDistance stays positive; it is excluded while a bottom over-scroll is active.
            if ((onTop && downward || topOverDistance > 0) && bottomOverDistance >= 0) {
                if (!downward) {
                    // keep the damped distance continuous when the drag direction flips
                    if(wasDownward) {
                        // Rebases startY so that y - startY equals the damped distance just shown.
                        // With startY 100, a drag down to 400 shows 300 / 3 = 100; turning up at
                        // 395 sets startY to about 296.7, giving topOverDistance 98 and a
                        // translation of 98.
                        startY = y - (y - startY) / 3.f;
                    }
                    topOverDistance = (int) (y - startY);
                } else {
                    topOverDistance = (int) (y - startY);
                }
                // Clamped so that pushing back past the anchor never produces a negative top
                // translation.
                topOverDistance = topOverDistance >= 0 ? topOverDistance : 0;

                // Downward pulls are damped to a third; upward moves, measured from the rebased
                // anchor, map one to one.
                setOverDistance(!downward ? topOverDistance : topOverDistance / 3);
            } else if ((onBottom && !downward || bottomOverDistance < 0) && topOverDistance <= 0) {
                if (downward) {
                    if(!wasDownward) {
                        // Same rebase as the top case, applied when the drag turns downward after
                        // moving up, so the translation continues from the damped value.
                        startY = y - (y - startY) / 3.f;
                    }
                    bottomOverDistance = (int) (y - startY);
                } else {
                    bottomOverDistance = (int) (y - startY);
                }
                // Clamped to zero or below so the bottom case never shifts the grid down.
                bottomOverDistance = bottomOverDistance <= 0 ? bottomOverDistance : 0;

                setOverDistance(downward ? bottomOverDistance : bottomOverDistance / 3);
            }
            // Stored after both branches so the next move can detect a direction flip.
            wasDownward = downward;
            lastY = y;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // On release or cancel, any non-zero over-scroll is animated back to zero over 200 ms.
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
        // True only when item 0 is the first visible item and its top sits exactly at paddingTop,
        // so a partly scrolled first row does not count.
        return gridView.getFirstVisiblePosition() == 0 &&
                gridView.getChildAt(0).getTop() == 0 + paddingTop;
    }

    /**
     * Checks if the list is at the bottom
     */
    final boolean isAtBottom() {
        // True only when the last item is visible and the last child's bottom sits exactly at the
        // grid height minus paddingBottom.
        return gridView.getLastVisiblePosition() == gridView.getCount() - 1 &&
                gridView.getChildAt(gridView.getChildCount() - 1)
                        .getBottom() == gridView.getHeight() - paddingBottom;
    }

    /**
     * Checks if the list is at both ends
     */
    private boolean isAtEdge() {
        // True when either the top edge is reached and the last child ends at or above the bottom
        // padding, or the bottom edge is reached and the first child starts at or below the top
        // padding; in both cases all content is on screen.
        return isAtTop() && gridView.getLastVisiblePosition() == gridView.getCount() - 1 &&
                gridView.getChildAt(gridView.getChildCount() - 1)
                        .getBottom() <= gridView.getHeight() - paddingBottom ||
                isAtBottom() && gridView.getFirstVisiblePosition() == 0 &&
                        gridView.getChildAt(0).getTop() >= 0 + paddingTop;
    }

    final int getOverDistance() {
        // The over-scroll lives in the grid's translationY, truncated to whole pixels.
        return (int) gridView.getTranslationY();
    }

    final int getScroll() {

        // An empty grid reports zero.
        if(gridView.getChildCount() == 0)
            return 0;
        int i = gridView.getFirstVisiblePosition();
        int childTop;
        View top = gridView.getChildAt(0);
        if(top != null) childTop = top.getTop();
        else childTop = 0;
        // Returns the height of all rows before the first visible item minus that item's top. With
        // the first visible item at position 6, 3 columns and 100 px rows, this gives 200, and a
        // child top of -40 yields 240.
        return getHeightForPosition(i) - childTop;
    }

    final void setOverDistance(float overDistance) {
        // Moves the grid, not this layout, and reports the value truncated to an int to the
        // listener if one is set.
        gridView.setTranslationY(overDistance);
        if(listener != null) listener.onOverScroll((int)overDistance);
    }

    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Inspects every event before normal dispatch without changing the dispatch result, so the
        // grid still receives and handles the touch.
        handleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public GridView getGridView() { return gridView; }

    public int getNumColumns()
    {
        int numColumns = 0;
        // Older platforms lack GridView.getNumColumns, so the count is estimated from the first
        // child's measured width, falling back to -1 when it cannot be measured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            numColumns = gridView.getNumColumns();
        }
        else
        {
            if (gridView.getChildCount() > 0)
            {
                int columnWidth = gridView.getChildAt(0).getMeasuredWidth();
                if (columnWidth > 0)
                {
                    // For example, a grid 720 px wide with 240 px children gives 3.
                    numColumns = gridView.getWidth() / columnWidth;
                }
            }
            if (numColumns <= 0)
                numColumns = -1;
        }
        return numColumns;
    }

    public void setOverScrollListener(OverScrollListener listener)
    {
        this.listener = listener;
    }

    /**
     * Spring-back animator that posts itself on the view and applies one Scroller step per run
     * until the Scroller finishes.
     */
    static class ViewScroller implements Runnable
    {
        OverScrollGridView gridView;
        private Scroller scroller;
        /**
         * Translation at the start of the current animation; Scroller offsets start at zero and
         * are added to it.
         */
        private float startOverDistance;

        ViewScroller(OverScrollGridView gridView) {
            this.gridView = gridView;
            scroller = new Scroller(gridView.getContext());
        }

        public void animateTo(int overDistance, int duration) {
            // Starting from a translation of 120 toward 0, diff is -120, so the Scroller's Y runs
            // from 0 to -120 and run() moves the translation from 120 to 0 over the given
            // milliseconds.
            startOverDistance = gridView.getOverDistance();
            float diff = overDistance - startOverDistance;
            scroller.startScroll(0, 0, 0, (int) diff, duration);
            gridView.post(this);
        }

        public boolean isScrolling()
        {
            return !scroller.isFinished();
        }

        public void stop()
        {
            // Once forced to finish, the next posted run() does nothing, which ends the repost
            // loop.
            if (!scroller.isFinished())
                scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Each pass computes the current offset, applies start plus offset and reposts; the
            // loop ends once the Scroller reports it is finished.
            if (!scroller.isFinished()) {
                scroller.computeScrollOffset();
                int position = (int)(startOverDistance + scroller.getCurrY());
                gridView.setOverDistance(position);

                gridView.post(this);
            }
        }
    }

    /**
     * Adds a short bounce when a fling stops at an edge and forwards scroll positions to the
     * OverScrollListener.
     */
    static class BounceScrollListener implements AbsListView.OnScrollListener
    {
        OverScrollGridView gridView;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Bounces only when a real fling comes to rest; a stored 3 never matches FLING, so
            // flings that began during a spring-back end without a bounce.
            if (gridView.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING &&
                    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                if(gridView.isAtTop())
                {
                    // The top bounce moves the grid down by 1% of its height over 90 ms, then a
                    // second 1% translation upward starts at 90 ms and lasts 140 ms.
                    // AnimationSet(false) lets each keep its own decelerate interpolator, and
                    // neither keeps its end state.
                    AnimationSet anim = new AnimationSet(false);

                    TranslateAnimation up = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF,  0f,
                            Animation.RELATIVE_TO_SELF,  0.01f
                    );
                    up.setDuration(90);
                    up.setInterpolator(gridView.getContext(), android.R.anim.decelerate_interpolator);
                    up.setFillAfter(false);

                    TranslateAnimation down = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF,  0f,
                            Animation.RELATIVE_TO_SELF, - 0.01f
                    );
                    down.setStartOffset(90);
                    down.setDuration(140);
                    down.setInterpolator(gridView.getContext(), android.R.anim.decelerate_interpolator);
                    down.setFillAfter(false);

                    anim.addAnimation(up);
                    anim.addAnimation(down);
                    gridView.gridView.startAnimation(anim);
                }
                else if(gridView.isAtBottom())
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
                    up.setInterpolator(gridView.getContext(), android.R.anim.decelerate_interpolator);
                    up.setFillAfter(false);

                    TranslateAnimation down = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF,  0f,
                            Animation.RELATIVE_TO_SELF, 0.01f
                    );
                    down.setStartOffset(90);
                    down.setDuration(140);
                    down.setInterpolator(gridView.getContext(), android.R.anim.decelerate_interpolator);
                    down.setFillAfter(false);

                    anim.addAnimation(up);
                    anim.addAnimation(down);
                    gridView.gridView.startAnimation(anim);
                }
            }

            // 3 marks a fling that started while the over-scroll was still animating back
            gridView.scrollState = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING &&
                    gridView.scroller.isScrolling()
                    ? 3
                    : scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Recomputes the scroll offset on every scroll callback and passes it on with the
            // current paddings.
            gridView.currentScroll = gridView.getScroll();
            if(gridView.listener != null) gridView.listener.onScroll(gridView.currentScroll, gridView.paddingTop, gridView.paddingBottom);
        }
    }
}
