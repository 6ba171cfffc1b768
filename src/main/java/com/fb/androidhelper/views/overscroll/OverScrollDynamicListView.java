/*
 * Wraps a DynamicListView in a RelativeLayout and adds a rubber-band over-scroll: every touch
 * passes through dispatchTouchEvent to handleTouchEvent, which forwards it to the list and, once
 * the list sits at its top or bottom edge, moves the list vertically by a damped finger distance
 * through setOverDistance. setOverDistance sets the list's translation, optionally tilts the whole
 * list or each child, and reports the distance to the OverScrollListener. On finger up,
 * ViewScroller animates the translation back to zero by reposting itself each frame.
 * BounceScrollListener, as an AbsListView scroll listener, keeps scrollOffset current and plays a
 * short bounce when a fling stops at an edge.
 */
package com.fb.androidhelper.views.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.nineoldandroids.view.ViewHelper;
import com.fb.androidhelper.views.dynamic.DynamicListView;

import java.util.Dictionary;
import java.util.Hashtable;

public class OverScrollDynamicListView extends RelativeLayout {

    DynamicListView listView;
    ViewScroller scroller;

    // Scroll
    public int scrollOffset;
    int topPadding;
    int bottomPadding;
    /**
     * Inset added to both paddings in the edge tests and reported to the listener in onScroll.
     */
    int extraOffset;

    OverScrollListener overScrollListener;
    public boolean overScrollEnabled;
    public boolean scaleWholeList;
    public boolean scaleEachChild;
    /**
     * Pull past the top edge, kept at zero or above; it and bottomOverDistance are never both
     * non-zero, because each branch in handleTouchEvent requires the other to be zero.
     */
    private int topOverDistance;
    /**
     * Pull past the bottom edge, kept at zero or below.
     */
    private int bottomOverDistance;
    /**
     * Previous list scroll state; onScrollStateChanged compares against it before overwriting it.
     */
    int scrollState;
    private float lastRawY;
    /**
     * Raw Y from which the over-scroll distance is measured; reset on finger down and when an edge
     * is first reached, and rescaled when the finger reverses.
     */
    private float anchorY;
    private boolean wasOverScrolling;
    private boolean lastDirectionDown;

    /**
     * Item heights keyed by adapter position, filled by getScroll as each position becomes the
     * first visible one; entries are only added or overwritten.
     */
    private Dictionary<Integer, Integer> childHeights = new Hashtable<Integer, Integer>();

    /**
     * Handle Touch
     *
     * @param e Touch Event
     */
    private void handleTouchEvent(MotionEvent e) {
        // The list sees every event of the gesture, even when over-scroll handling is skipped
        // below.
        listView.handleTouch(e);

        // The edge tests call getChildAt(0), so an empty list is left alone.
        if (listView.getChildCount() == 0) {
            return;
        }
        if (!overScrollEnabled || listView.dragging) {
            return;
        }

        float rawY = e.getRawY();
        // When all content fits, both edges count, so the list can be pulled either way.
        boolean atEdge = isAtEdge();
        boolean isAtAllEdgesTop = isAtTop() || atEdge;
        boolean isAtAllEdgesBottom = isAtBottom() || atEdge;
        boolean isOverScrolling = isAtAllEdgesTop || isAtAllEdgesBottom;
        // Raw Y grows downward, so true means the finger moved toward the bottom of the screen
        // since the last event.
        boolean isDown = lastRawY < rawY;

        // Start over scroll with finger down
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            wasOverScrolling = false;
            lastRawY = rawY;

            topOverDistance = 0;
            bottomOverDistance = 0;
            // Stopping the return animation keeps it from overwriting the translation that the new
            // gesture sets.
            scroller.stopScrolling();

            anchorY = rawY;

        }

        // Moving with finger down
        else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Just reached an edge without an over scroll in progress: reset the anchor
            if (!wasOverScrolling && isOverScrolling && topOverDistance <= 0 && bottomOverDistance >= 0) {
                anchorY = rawY;
            }
            wasOverScrolling = isOverScrolling;

            // Move down and should start top over scroll
            // Or List already in top over scroll
            if (((isAtAllEdgesTop && isDown) || topOverDistance > 0) && bottomOverDistance >= 0) {
                // Pulling down shows one third of the finger travel; moving back up shows full
                // travel, after the first upward move shifts the anchor so the full distance
                // starts near the shown third. Example: anchor 100 and finger at 400 show 100;
                // moving up to 390 sets the anchor to 390 - 290/3, about 293.3, giving 96.
                if (!isDown) {
                    // Was move down and top over scroll then small moved up into over shaking, count height consider, then set
                    if (lastDirectionDown) {
                        float anchorOffset = rawY - anchorY;
                        float otherAnchorOffset = anchorOffset / 3.0f;
                        anchorY = rawY - otherAnchorOffset;
                    }
                    topOverDistance = (int)(rawY - anchorY);
                }
                else {
                    topOverDistance = (int)(rawY - anchorY);
                }
                // Moving back past the anchor ends the top over-scroll at zero instead of going
                // negative.
                topOverDistance = topOverDistance < 0 ? 0 : topOverDistance;

                setOverDistance(isDown ? (int)(topOverDistance / 3.0f) : topOverDistance);
            }

            // Move up and should start bottom over scroll
            // Or List already in bottom over scroll
            else if (((isAtAllEdgesBottom && !isDown) || bottomOverDistance < 0) && topOverDistance <= 0) {
                // Mirror of the top case: pulling up shows one third of the travel, moving back
                // down shows full travel after the anchor is rescaled on reversal.
                if (isDown) {
                    // Was move up and bottom over scroll then small moved down into over shaking, count height consider, then set
                    if (!lastDirectionDown) {
                        float anchorOffset = rawY - anchorY;
                        float otherAnchorOffset = anchorOffset / 3.0f;
                        anchorY = rawY - otherAnchorOffset;
                    }
                    bottomOverDistance = (int)(rawY - anchorY);
                }
                else {
                    bottomOverDistance = (int)(rawY - anchorY);
                }
                bottomOverDistance = bottomOverDistance > 0 ? 0 : bottomOverDistance;

                setOverDistance(isDown ? bottomOverDistance : (int)(bottomOverDistance / 3.0f));
            }
            lastDirectionDown = isDown;
            lastRawY = rawY;
        }

        // Stop over scroll with finger up
        else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only a non-zero pull is animated back, over 200 ms; both distances keep their values
            // until the next finger down resets them.
            if (topOverDistance > 0) {
                scroller.animateOverDistance(0, 200);
            }
            else if (bottomOverDistance < 0) {
                scroller.animateOverDistance(0, 200);
            }
        }
    }

    /**
     * True only when item 0 is first visible and its top sits exactly at the top inset; a top
     * above or below the inset does not count. Needs at least one child.
     */
    final boolean isAtTop() {
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() == topPadding + 0 + extraOffset;
    }

    /**
     * Mirror of isAtTop: the last item is visible and its bottom sits exactly at the bottom inset.
     */
    final boolean isAtBottom() {
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(listView.getChildCount() - 1).getBottom() == listView.getHeight() - bottomPadding - extraOffset;
    }

    /**
     * True when all items fit: the list is at one exact edge and the item at the other end is
     * visible and inside its inset.
     */
    private boolean isAtEdge() {
        return (isAtTop() && listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight() - bottomPadding - extraOffset)
                || (isAtBottom() && listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= topPadding + 0 + extraOffset);
    }

    /**
     * Current over-scroll, read from the list's translationY and truncated toward zero.
     */
    final int getOverDistance() {
        float translation = ViewHelper.getTranslationY(listView);
        return (int)translation;
    }

    /**
     * Estimates pixels scrolled as minus the first child's top plus the cached heights of all
     * earlier positions. Example: first visible 2, top -30, cached heights 100 and 120 give 250.
     * Positions never cached add nothing, so after a jump the value is low.
     */
    final int getScroll() {
        int scrollHeight = 0;
        if (listView.getChildCount() != 0) {
            View childAt = listView.getChildAt(0);
            scrollHeight = -childAt.getTop();
            childHeights.put(listView.getFirstVisiblePosition(), childAt.getHeight());
            for (int i = 0; i < listView.getFirstVisiblePosition(); i++) {
                if (childHeights.get(i) != null) {
                    scrollHeight += childHeights.get(i);
                }
            }
            return scrollHeight;
        }
        return scrollHeight;
    }

    /**
     * Rotation is applied only when scaleWholeList or scaleEachChild is set, with scaleWholeList
     * taking precedence; the listener always gets the distance truncated to int.
     */
    final void setOverDistance(float distance) {
        ViewHelper.setTranslationY(listView, distance);

        if (scaleWholeList) {
            // The rotation grows with the distance relative to list height: 50 px on a 1000 px list
            // gives 1 degree.
            float listAlpha = distance / 5.0f * 100 / listView.getHeight();
            ViewHelper.setPivotY(listView, listView.getHeight() * 0.5f);
            ViewHelper.setPivotX(listView, listView.getWidth() * 0.5f);
            ViewHelper.setRotation(listView, listAlpha);
        }
        else if (scaleEachChild) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                // Each child tilts the opposite way by distance*20 over its own height, so short
                // children tilt more: distance 30 on a 120 px child gives -5 degrees.
                float alpha = -distance / 5.0f * 100 / child.getHeight();
                ViewHelper.setPivotY(child, child.getHeight() * 0.5f);
                ViewHelper.setPivotX(child, child.getWidth() * 0.5f);
                ViewHelper.setRotation(child, alpha);
            }
        }

        if (overScrollListener != null) {
            overScrollListener.onOverScroll((int)distance);
        }

    }

    /**
     * The scroller is given this layout, whose post() schedules each animation frame.
     */
    public OverScrollDynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new ViewScroller(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event, including ones headed to children, goes through over-scroll handling before
        // normal dispatch; the result is super's, so nothing is consumed here.
        handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public DynamicListView getListView() {
        return listView;
    }

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    /**
     * Scroller supplies only the offset from baseDistance; run adds it, applies the sum and
     * reposts itself until the scroller finishes.
     */
    static class ViewScroller implements Runnable {
        OverScrollDynamicListView overScrollView;

        private Scroller scroller;
        private float baseDistance;

        ViewScroller(OverScrollDynamicListView overScrollView) {
            this.overScrollView = overScrollView;
            scroller = new Scroller(overScrollView.getContext());
        }

        public void animateOverDistance(int endDistance, int duration) {
            // Example: translation 90 with target 0 starts a scroll of -90, so run applies 90 down
            // to 0.
            baseDistance = overScrollView.getOverDistance();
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
            // The frame that reaches the end is still applied, since computeScrollOffset leaves
            // currY at the final value; the next run sees the scroller finished and stops posting.
            if (!scroller.isFinished()) {
                scroller.computeScrollOffset();
                int distance = (int)(baseDistance + scroller.getCurrY());
                overScrollView.setOverDistance(distance);
                overScrollView.post(this);
            }
        }
    }

    /**
     * A bounce plays only on a fling-to-idle change at an exact edge, so a drag that stops at the
     * edge does not bounce.
     */
    static class BounceScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int newState) {
            if (overScroll.scrollState == SCROLL_STATE_FLING && newState == SCROLL_STATE_IDLE) {
                if (overScroll.isAtTop()) {
                    // Two translations by 1% of the list height in opposite directions, the second
                    // starting when the 90 ms first one ends; at the top the first moves down, and
                    // neither is set to fill after.
                    TranslateAnimation vtaTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, +0.01f);
                    vtaTop.setDuration(90);
                    vtaTop.setInterpolator(overScroll.getContext(), android.R.anim.decelerate_interpolator);
                    vtaTop.setFillAfter(false);
                    TranslateAnimation vtaBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.01f);
                    vtaBottom.setStartOffset(90);
                    vtaBottom.setDuration(140);
                    vtaBottom.setInterpolator(overScroll.getContext(), android.R.anim.decelerate_interpolator);
                    vtaBottom.setFillAfter(false);
                    AnimationSet vta = new AnimationSet(false);
                    vta.addAnimation(vtaTop);
                    vta.addAnimation(vtaBottom);
                    overScroll.listView.startAnimation(vta);
                }
                else if (overScroll.isAtBottom()) {
                    // Same bounce with the directions swapped.
                    TranslateAnimation vtaTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.01f);
                    vtaTop.setDuration(90);
                    vtaTop.setInterpolator(overScroll.getContext(), android.R.anim.decelerate_interpolator);
                    vtaTop.setFillAfter(false);
                    TranslateAnimation vtaBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, +0.01f);
                    vtaBottom.setStartOffset(90);
                    vtaBottom.setDuration(140);
                    vtaBottom.setInterpolator(overScroll.getContext(), android.R.anim.decelerate_interpolator);
                    vtaBottom.setFillAfter(false);
                    AnimationSet vta = new AnimationSet(false);
                    vta.addAnimation(vtaTop);
                    vta.addAnimation(vtaBottom);
                    overScroll.listView.startAnimation(vta);
                }
            }

            // 3 marks a fling that started while the over scroll animation was still running
            overScroll.scrollState = newState == SCROLL_STATE_FLING && overScroll.scroller.isScrolling() ? 3 : newState;

        }

        OverScrollDynamicListView overScroll;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // OverScroll
            overScroll.scrollOffset = overScroll.getScroll();

            // The listener gets the offset plus the effective top and bottom insets used by the
            // edge tests.
            if (overScroll.overScrollListener != null) {
                overScroll.overScrollListener.onScroll(overScroll.scrollOffset, overScroll.topPadding + overScroll.extraOffset, overScroll.bottomPadding + overScroll.extraOffset);
            }

        }
    }
}
