/*
 * Wraps a single RecyclerView and, once the list is at an end, turns further finger drags into a
 * damped offset passed to an OverscrollCallback instead of a scroll. dispatchTouchEvent tracks the
 * gesture in shared fields (down point, drag point, pull direction and offset, pulling flag) and
 * hides events from the list while a pull is active. On release, a ValueAnimator brings the offset
 * back to 0 through the same callback. A scroll listener added in onViewAdded handles flings that
 * stop at an end, and the platform overscroll effect is turned off for the list while it is a
 * child here.
 */
package com.fb.edgebar.other;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.fb.companion.util.DensityUtils;
import com.fb.edgebar.EdgeBarStyleables;

/**
 * A layout container to hold one RecyclerView to provide elastic "bungee"/pull-to-refresh-like overscroll behaviour
 */
public class BungeeRecyclerViewLayout extends FrameLayout {

    private int overscrollMode; // 0 = none, 1 = uniform overscroll, 2 and 3 = progressive overscroll
    /**
     * Finger position at the last ACTION_DOWN, or where the list was last handed a new gesture
     * after a pull ended; index 0 is x and index 1 is y.
     */
    private float[] downPoint = new float[2];
    /**
     * Reference point for the pull offset, set where the pull began; it is shifted while the
     * finger moves back toward it, so it does not stay fixed.
     */
    private float[] dragPoint = new float[2];
    private boolean pulling;
    /**
     * pullDirection is -1 for a downward pull at the top, 1 for an upward pull at the bottom, and
     * 0 when no pull is active. pullOffset is the finger's vertical distance from dragPoint,
     * positive downward.
     */
    private float pullDirection = 0, pullOffset;
    /**
     * Last spring-back animation; it is kept so a new ACTION_DOWN can cancel it.
     */
    private ValueAnimator animator;

    /**
     * Default callback, used until setCallback replaces it. It reads only translations[1] and does
     * nothing when the list is null or when the mode is 0 or any value other than 1, 2 or 3.
     */
    private OverscrollCallback callback = new OverscrollCallback() {
        @Override
        public void onOverscroll(float[] translations, RecyclerView rv) {

            if (rv == null)
                return;

            switch (overscrollMode) {
                case 1:
                    // uniform overscroll mode - affect the same translation on all children
                    for (int i = 0; i < rv.getChildCount(); i++) {
                        ViewCompat.b(rv.getChildAt(i), translations[1]);
                    }
                    break;
                case 2:
                    // progressive overscroll mode - affect a progressive translation on all children according to
                    // their position within the list
                    for (int i = 0; i < rv.getChildCount(); i++) {
                        View child = rv.getChildAt(i);
                        // Negative values come from upward pulls, so each child is weighted by its
                        // distance from the top. Positive values weight each child by its distance
                        // from the bottom. With a height of 1000, a child top of 200 and a value
                        // of -30, the child gets 200/1000 * -30 = -6. With a value of 30 it gets
                        // 800/1000 * 30 = 24, so children nearer the pulled edge move least.
                        float viewTop = translations[1] < 0 ? child.getTop() : rv.getHeight() - child.getTop();
                        ViewCompat.b(child, (viewTop / (float) rv.getHeight()) * translations[1]);
                    }
                    break;
                case 3:
                    // currently behaves like the progressive overscroll mode
                    for (int i = 0; i < rv.getChildCount(); i++) {
                        View child = rv.getChildAt(i);
                        float viewTop = translations[1] < 0 ? child.getTop() : rv.getHeight() - child.getTop();
                        ViewCompat.b(child, (viewTop / (float) rv.getHeight()) * translations[1]);
                    }
                    break;
            }
        }
    };

    /**
     * Reacts when a scroll settles at an end without a pull in progress, using the sign of the
     * last vertical step to decide which end was hit.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int scrollDx;

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Only the sign of the latest vertical step matters; it is read when the scroll goes
            // idle.
            scrollDx = dy;
        }

        @Override
        public void onScrollStateChanged(final RecyclerView rv, int newState) {

            if (rv == null)
                return;

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // canScrollDown is true when the list is already at its bottom and canScrollUp
                    // when it is at its top; scrollDisabled means both hold, so the content fits
                    // without scrolling.
                    boolean scrollDisabled = !rv.canScrollVertically(-1) && !rv.canScrollVertically(1);
                    boolean canScrollDown = !rv.canScrollVertically(1);
                    boolean canScrollUp = !rv.canScrollVertically(-1);
                    // The branch runs only when the last step moved toward the end the list now
                    // rests at, e.g. dy = 12 while at the bottom, or dy = -12 while at the top.
                    if (!scrollDisabled && ((scrollDx > 0 && canScrollDown) || scrollDx < 0 && canScrollUp)) {
                        if (!pulling) {
                            // Passes dpToPx(-4) after a downward step and dpToPx(4) after an
                            // upward one, with 150. The Runnable then passes 0 with 90.
                            ViewCompat.q(rv)
                                    .c(DensityUtils.dpToPx(scrollDx > 0 ? -4 : 4))
                                    .a(150)
                                    .a(new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewCompat.q(rv)
                                                    .c(0)
                                                    .a(90)
                                                    .c();
                                        }
                                    })
                                    .c();
                        }
                    }
            }
        }
    };

    public BungeeRecyclerViewLayout(Context context) {
        super(context);
    }

    public BungeeRecyclerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // overscrollMode keeps its default of 0 when built without attributes, which leaves touch
        // handling unchanged.
        readAttributes(context, attrs);
    }

    public BungeeRecyclerViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context ctx, AttributeSet attrs) {
        // Reads the mode from index 1 of the styleable, defaulting to 0, and recycles the array
        // even if the read throws.
        TypedArray a = ctx.getTheme().obtainStyledAttributes(
                attrs,
                EdgeBarStyleables.Styleable.BungeeRecyclerViewLayout,
                0, 0
        );

        try {
            overscrollMode = a.getInteger(1, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Replaces the default child-translating callback; passing null keeps the pull tracking but
     * reports the offset to no one.
     */
    public void setCallback(OverscrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        View child = getChildAt(0);
        // Only the first child is inspected, and any other setup, or mode 0, falls back to normal
        // dispatch.
        if (child == null || !(child instanceof RecyclerView) || overscrollMode == 0) {
            return super.dispatchTouchEvent(event);
        }

        // Stays false whenever the event is kept from the list, which happens while a pull is
        // active.
        boolean handled = false;
        final RecyclerView rv = (RecyclerView) child;
        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running spring-back so its updates do not fight the new touch; its cancel
                // puts the list back at rest.
                if (animator != null)
                    animator.cancel();
                // Every new gesture starts as a normal scroll; a pull can only begin on a later
                // ACTION_MOVE.
                pulling = false;
                downPoint[0] = touchX;
                downPoint[1] = touchY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // If no pull is active, the release is simply passed to the list further down.
                if (pulling) {

                    // The list is sent a cancel built from this event rather than the event
                    // itself.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);

                    // With an offset of exactly 0, no animation runs, and pulling stays true until
                    // the next ACTION_DOWN clears it.
                    if (Math.abs(pullOffset) > 0) {
                        animator = ValueAnimator.ofFloat(pullOffset, 0);
                        // A tension of 0 eases the value from pullOffset to 0 over 200 ms without
                        // passing zero.
                        animator.setInterpolator(new OvershootInterpolator(0));
                        animator.setDuration(200);
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The pull state is cleared when the spring-back starts, so later
                                // moves are not treated as part of the finished pull.
                                pulling = false;
                                pullDirection = 0;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                // A touch stopped the spring-back midway: the list is put back at rest.
                                pullOffset = 0;
                                if (callback != null) {
                                    callback.onOverscroll(new float[]{0, 0}, rv);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Each frame stores the animated value and reports it scaled by
                                // the same 0.3 used during the drag, so the release continues from
                                // where the drag left off.
                                pullOffset = (float) animation.getAnimatedValue();
                                if (callback != null) {
                                    callback.onOverscroll(new float[]{0, pullOffset * 0.3f}, rv);
                                }
                            }
                        });

                        animator.start();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, negative when the finger moved up.
                float delta = (touchY - downPoint[1]);

                // A pull needs more than 2 dp of travel in one direction while the list is already
                // at that end, so small jitters and mid-list drags stay ordinary scrolls.
                if (!pulling && delta < -DensityUtils.dpToPx(2.0f) && !rv.canScrollVertically(1)) {
                    // user is dragging upwards when it can't scroll down (pull up)

                    dragPoint[0] = touchX;
                    dragPoint[1] = touchY;
                    pulling = true;
                    pullDirection = 1;
                    pullOffset = 0;
                    // Sending the list a cancel ends its own gesture handling before this layout
                    // takes over the rest of the gesture.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                } else if (!pulling && delta > DensityUtils.dpToPx(2.0f) && !rv.canScrollVertically(-1)) {
                    // user is dragging downwards when it can't scroll up (pull down)

                    dragPoint[0] = touchX;
                    dragPoint[1] = touchY;
                    pulling = true;
                    pullDirection = -1;
                    pullOffset = 0;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                } else if (pulling) {
                    // user is known to be pulling - update
                    float diff = touchY - dragPoint[1];

                    // When the finger moves back toward where the pull began, the reference point
                    // shifts by 0.7 of that step, so later offsets shrink faster than the finger
                    // moves. For example, with pullOffset 100 and diff 90, dragPoint moves by 7,
                    // and the same finger position on the next move gives 83.
                    if (pullDirection < 0 && diff < pullOffset) {
                        dragPoint[1] += 0.7f * (pullOffset - diff);
                    } else if (pullDirection > 0 && diff > pullOffset) {
                        dragPoint[1] -= 0.7f * (diff - pullOffset);
                    }

                    pullOffset = diff;

                    if (callback != null) {
                        // The list only receives 30% of the finger offset, e.g. a 100 px pull
                        // reports 30 px.
                        callback.onOverscroll(new float[]{0, pullOffset * 0.3f}, rv);
                    }

                    // The pull stays active while the offset is zero or on its own side; once the
                    // finger crosses back past the start, the pull ends.
                    pulling = pullDirection < 0 && pullOffset >= 0 || pullDirection > 0 && pullOffset <= 0;

                    if (!pulling) {
                        // reset back to the original down position to enable scrolling to occur again
                        MotionEvent down = MotionEvent.obtain(event);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        // The synthetic down uses the horizontal centre and the old down y, and
                        // the current move is then dispatched below, so the list resumes scrolling
                        // from the crossing point.
                        down.setLocation(getWidth() * 0.5f, downPoint[1]);
                        super.dispatchTouchEvent(down);
                        downPoint[0] = touchX;
                        downPoint[1] = touchY;
                    }
                }
                break;
        }

        // Moves are never forwarded during an active pull; this keeps the list from scrolling
        // underneath the offset.
        if (!pulling) {
            handled = super.dispatchTouchEvent(event);
        }

        return handled;
    }

    @Override
    public void onViewAdded(View child) {
        // The listener is added only for RecyclerView children, and the platform overscroll effect
        // is switched off so it does not combine with this layout's own effect.
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(scrollListener);
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).removeOnScrollListener(scrollListener);
            // Puts the removed list back to an overscroll mode the platform supports and detaches
            // the listener, so the list no longer reports to this layout.
            child.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        }
    }

    /**
     * translations holds x at index 0 and y at index 1; both the drag and the spring-back pass 0
     * for x.
     */
    public interface OverscrollCallback {
        void onOverscroll(float[] translations, RecyclerView listView);
    }
}
