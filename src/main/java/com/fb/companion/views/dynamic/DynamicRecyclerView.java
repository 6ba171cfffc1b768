/*
 * Lets the user drag list items to rearrange them, with a swipe-to-dismiss path as a second drag
 * state. The caller must call setDynamicLayout and setDragDropCallback, then call startDrag after
 * a down event, typically from the long-press listener. startDrag snapshots the child under the
 * down point into a bitmap drawn over the children and hides that child. The inner GestureCallback
 * then moves the snapshot, swaps positions through the callback and the adapter, and auto-scrolls
 * near the edges. On up, cancel or active pointer up, finishDrag settles or dismisses the item and
 * resets the shared drag fields.
 */
package com.fb.companion.views.dynamic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.fb.companion.gesture.GestureCallback;
import com.fb.companion.util.DensityUtils;

import java.security.InvalidParameterException;

@SuppressLint("NewApi")
public class DynamicRecyclerView extends BaseRecyclerView {
    private BitmapDrawable dragDrawable;
    /**
     * -1 marks the idle dragState; noValue (also -1) marks an unset pointer id, orientation or
     * layout type.
     */
    private final int initialState = -1;
    private DragDropCallback dragDropCallback;
    private LongClickListener longClickListener;
    private DismissCallback dismissCallback;
    private boolean topEdge = true;
    private boolean bottomEdge = true;
    private boolean smoothScrollEnabled = true;
    private int touchY = -1;
    private int touchX = -1;
    /**
     * Set by onDown; startDrag picks the child under this point, and every move measures its
     * offset from it.
     */
    private int downY = -1;
    private int downX = -1;
    /**
     * After a swap, further swaps are blocked for this many milliseconds by clearing
     * cellSwitchEnabled.
     */
    private long cellSwitchDelayMillis = 500;
    private boolean cellSwitchEnabled = true;
    /**
     * Extra margin added around the snapshot while rearranging; it is 0 for any other state.
     */
    private int dragPadding = 0;
    /**
     * Adapter position of the dragged item, moved along with each swap so the next swap starts
     * from the new slot.
     */
    private int draggedPosition = -1;
    private Rect dragBounds;
    private Rect cellBounds;
    // -1 idle, 0 rearranging, 1 swiping to dismiss
    private int dragState = initialState;
    /**
     * Used to find the dragged item's child by id, since recycled children change position while
     * scrolling.
     */
    private long draggedItemId = -1;
    private boolean autoScrolling = false;
    private final int noValue = -1;
    private float swipeProgress = 0f;
    private boolean flinging = false;
    private int activePointerId = noValue;
    /**
     * Both stay -1 until setDynamicLayout is called, and startDrag throws while either is unset.
     */
    private int orientation = -1;
    private int layoutType = -1;

    public DynamicRecyclerView(Context context) {
        super(context);
        init();
    }

    public DynamicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    public boolean isVertical() {
        // 1 equals RecyclerView/LinearLayoutManager VERTICAL, so pass those constants as the
        // orientation.
        return orientation == 1;
    }

    public boolean isGridMode() {
        // Same code as LayoutBuilder's grid type (1).
        return layoutType == 1;
    }

    public boolean isDragging() {
        return dragState == 0;
    }

    /**
     * moveDraggedCell, swipeDraggedCell and shouldAutoScroll read these codes to choose which axes
     * move.
     */
    public DynamicRecyclerView setDynamicLayout(int orientation, int layoutType) {
        this.orientation = orientation;
        this.layoutType = layoutType;
        return this;
    }

    public DynamicRecyclerView setDragDropCallback(DragDropCallback dragDropCallback) {
        this.dragDropCallback = dragDropCallback;
        return this;
    }

    public void setOnLongClick(LongClickListener listener) {
        this.longClickListener = listener;
    }

    public void startDrag() {
        if (dragDropCallback == null) {
            throw new InvalidParameterException("You must set a callback using, setDynamicListener(int orientation, int layoutManager, DragDropCallback dragDropCallback);");
        }
        if (orientation == noValue || layoutType == noValue) {
            throw new InvalidParameterException("You must set Orientation & layoutManager by calling setDynamicListener(...);");
        }

        // If no child lies under the last down point, nothing changes and the drag does not start.
        final View view = findChildViewUnder(downX, downY);
        if (view != null) {
            ViewCompat.c(view, 0f);
            // State must be set before createDragDrawable, which adds the padding only when
            // dragState is 0.
            dragState = 0;
            dragDrawable = createDragDrawable(view);
            draggedPosition = getLayoutManager().getPosition(view);
            draggedItemId = getAdapter().getItemId(draggedPosition);
            // Repaints so dispatchDraw shows the new snapshot.
            invalidate();
            updateChildAlphas();
            dragDropCallback.onDragStarted(draggedPosition);
        }
    }

    public void setSmoothScrollByEnabled(boolean enabled) {
        smoothScrollEnabled = enabled;
    }

    @Override
    public void smoothScrollBy(int distanceX, int distanceY) {
        // While disabled, requests are dropped rather than queued.
        if (smoothScrollEnabled) {
            super.smoothScrollBy(distanceX, distanceY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any non-idle state consumes the event, so the list itself does not scroll under the
        // drag.
        return dragState != initialState || super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture callback sees every event first, even mid-drag, because it is the only path
        // that advances a drag.
        gestureCallback.onTouch(this, ev);
        return dragState != initialState || super.dispatchTouchEvent(ev);
    }

    private void moveDraggedCell(MotionEvent ev, final int activePointerId) {
        touchX = (int) ev.getX(activePointerId);
        touchY = (int) ev.getY(activePointerId);
        // A vertical grid moves the snapshot only vertically, a horizontal grid only horizontally,
        // and linear lists follow both axes. For example, in a vertical grid with down (100,200)
        // and touch (150,260) the delta is (0,60).
        final int deltaX = isVertical() && isGridMode() ? 0 : (touchX - this.downX);
        final int deltaY = !isVertical() && isGridMode() ? 0 : (touchY - this.downY);

        // The offset is measured from the original cell, not the previous move, so deltas never
        // accumulate.
        dragBounds.offsetTo(deltaX + cellBounds.left, deltaY + cellBounds.top);
        dragDrawable.setBounds(dragBounds);
        invalidate();

        checkCellSwitch();
        // A recycled child may now hold the dragged item.
        updateChildAlphas();

        // A running auto-scroll rechecks the edge on each step; a move starts one only when none runs.
        if (!autoScrolling) updateAutoScroll();
    }

    private void swipeDraggedCell(MotionEvent ev, final int activePointerId) {
        touchX = (int) ev.getX(activePointerId);
        touchY = (int) ev.getY(activePointerId);

        final float cellWidth = cellBounds.right - cellBounds.left;
        final float cellHeight = cellBounds.bottom - cellBounds.top;
        final int deltaX = !isVertical() ? 0 : (touchX - this.downX);
        final int deltaY = isVertical() ? 0 : (touchY - this.downY);

        // Progress is the distance moved across the list's axis as a fraction of the cell, clamped
        // to 0..1. For example, a vertical list with a cell 400 wide and a finger 240 to the side
        // gives 0.6.
        final float diff = isVertical() ? Math.abs(deltaX) : Math.abs(deltaY);
        final float size = isVertical() ? cellWidth : cellHeight;
        float afterMath = Math.max(Math.min(diff / size, 1), 0);
        swipeProgress = afterMath;

        dragBounds.offsetTo(deltaX + cellBounds.left, deltaY + cellBounds.top);

        final View view = ((RecyclerView) this).getLayoutManager().findViewByPosition(draggedPosition);
        // Moves the real view onto the snapshot rect; dragPadding undoes the padding built into
        // cellBounds.
        view.setTranslationY(dragBounds.top - view.getTop() + dragPadding);
        view.setTranslationX(dragBounds.left - view.getLeft() + dragPadding);
        view.setAlpha(1f - swipeProgress);

        dragDrawable.setBounds(dragBounds);
        // Hide the drawable; the view itself fades with the swipe
        dragDrawable.setAlpha(0);

        invalidate();
    }

    /**
     * When idle, every child gets 1f. While rearranging, only the child whose item id equals
     * draggedItemId gets 0f. In swipe state (1), children are left untouched.
     */
    private void updateChildAlphas() {
        for (int i = 0; i < getChildCount(); i++) {
            if (dragState == initialState) {
                final View child = getChildAt(i);
                ViewCompat.c(child, 1f);
            } else if (dragState == 0) {
                final View child = getChildAt(i);
                final int position = getLayoutManager().getPosition(child);
                final long itemId = getAdapter().getItemId(position);
                ViewCompat.c(child, itemId == draggedItemId ? 0f : 1f);
            }
        }
    }

    private BitmapDrawable createDragDrawable(View view) {
        if (dragState == 0) {
            dragPadding = DensityUtils.dp(5f);
        } else {
            dragPadding = 0;
        }
        // Worked case: a 300x80 view at left 20, top 100 with padding p gives cellBounds (20-p,
        // 100-p, 320+p, 180+p). The rect grows by p on every side.
        int w = view.getWidth() + dragPadding;
        int h = view.getHeight() + dragPadding;
        int top = view.getTop();
        int left = view.getLeft();

        // The bitmap is the view's own size; setBounds stretches it over the padded rect.
        final Bitmap bitmap = captureViewBitmap(view);
        // Create the drawable from the bitmap
        final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

        cellBounds = new Rect(left - dragPadding, top - dragPadding, w + left, h + top);
        // A copy, so moves offset dragBounds while cellBounds keeps the starting position.
        dragBounds = new Rect(cellBounds);

        drawable.setBounds(dragBounds);
        return drawable;
    }

    private Bitmap captureViewBitmap(View view) {
        // Create the bitmap that we'll use to make the drawable
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Give the view its own canvas
        final Canvas canvas = new Canvas(bitmap);
        // Tell the view to draw itself on our canvas
        view.draw(canvas);
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the snapshot sits on top of them.
        super.dispatchDraw(canvas);
        if (dragDrawable != null) {
            dragDrawable.draw(canvas);
        }
    }

    private void checkCellSwitch() {
        final View overView = findChildViewUnder(touchX, touchY);
        final int originalPosition = draggedPosition;
        // -1 when the finger is over no child, which never triggers a swap.
        final int newPosition = overView == null ? -1 : getLayoutManager().getPosition(overView);
        if (newPosition != -1) {
            if (newPosition != originalPosition) {
                if (cellSwitchEnabled) {
                    draggedPosition = newPosition;

                    // Smooth scrolling stays off until the drag ends (resetDragState).
                    setSmoothScrollByEnabled(false);
                    // The callback updates the data before notifyItemMoved, so the adapter reports
                    // the new order when it rebinds.
                    dragDropCallback.onItemMoved(originalPosition, newPosition);
                    getAdapter().notifyItemMoved(originalPosition, newPosition);
                    stopScroll();
                    // extent is the last index. A swap between 0 and 1 scrolls to 0, and one
                    // between the last two scrolls to the last; for 10 items, 9↔8 scrolls to 9.
                    // Any other swap passes -1.
                    int extent = getAdapter().getItemCount() - 1;

                    int scrollItem = -1;
                    if (originalPosition == 1 && newPosition == 0) {
                        // its the top
                        scrollItem = 0;
                    } else if (originalPosition == 0 && newPosition == 1) {
                        // its the top
                        scrollItem = 0;
                    } else if ((originalPosition == extent && newPosition == extent - 1) || (originalPosition == extent - 1 && newPosition == extent)) {
                        scrollItem = extent;
                    }
                    scrollToPosition(scrollItem);
                    // The Handler is bound to the calling (touch) thread's looper, so the flag is
                    // restored on that thread after the delay.
                    cellSwitchEnabled = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cellSwitchEnabled = true;
                        }
                    }, cellSwitchDelayMillis);
                }
            }
        }
    }

    public long getCellSwitchDelayMillis() {
        return cellSwitchDelayMillis;
    }

    public void setCellSwitchDelayMillis(long cellSwitchDelayMillis) {
        this.cellSwitchDelayMillis = cellSwitchDelayMillis;
    }

    private void finishDrag() {
        // Rearranging: settle the view, notify the end, then reset with all children shown.
        if (dragState == 0) {
            animateSettle();
            dragDropCallback.onDragEnded();
            resetDragState(true);
        } else if (dragState == 1) {
            // 0.7 dismisses outright, and 0.45 dismisses only with a fling; 0.25 always settles
            // back.
            if (swipeProgress > 0.6f || (flinging && swipeProgress > 0.3f)) {
                // If the swipe was over 60% or a fling and over 30%, dismiss this item
                final View view = ((RecyclerView) this).getLayoutManager().findViewByPosition(draggedPosition);
                if (view != null) {
                    view.setTranslationY(0f);
                    view.setTranslationX(0f);
                    view.setAlpha(0f);

                    dismissCallback.onItemDismissed(draggedPosition);
                    getAdapter().notifyItemRemoved(draggedPosition);
                }
                // false leaves child visibility as is, so the removed view is not shown again.
                resetDragState(false);
            } else {
                // Not far enough, so settle back
                animateSettle();
                dismissCallback.onDismissCancelled();
                resetDragState(true);
            }
        }
    }

    private void animateSettle() {
        final View view = ((RecyclerView) this).getLayoutManager().findViewByPosition(draggedPosition);
        // Must run before resetDragState, which clears draggedPosition and dragState.
        if (dragState == initialState || view == null) return;

        // Animate the view into its correct re-arranged position
        view.setTranslationY(dragBounds.top - view.getTop() + dragPadding);
        view.setTranslationX(dragBounds.left - view.getLeft() + dragPadding);

        if (dragState == 0) {
            // Fade in the item
            final float dstAlpha = 1f;
            view.setAlpha(dstAlpha);
        }

        final PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(TRANSLATION_Y, 0f);
        final PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(TRANSLATION_X, 0f);
        final PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat(ALPHA, 1f);
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY, pvhA);

        // 250 ms for the slide and fade.
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled slide still clears the translations, so the view does not stay
                // offset.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTranslationY(0f);
                view.setTranslationX(0f);
            }
        });

        animator.start();
    }

    private void resetDragState(boolean showChildren) {
        if (showChildren) {
            // Rebuilt from scratch for the next drag.
            draggedItemId = -1;
            // Idle first, so every child is shown even when items have no stable ids (-1).
            dragState = initialState;
            updateChildAlphas();
        }
        // A null drawable makes dispatchDraw skip the snapshot, and invalidate repaints without
        // it.
        dragDrawable = null;
        invalidate();
        swipeProgress = 0f;
        flinging = false;
        dragState = initialState;
        // Restores the smooth scrolling that checkCellSwitch disabled.
        setSmoothScrollByEnabled(true);
        draggedPosition = -1;
        // A false flag makes any posted AutoScroller stop after its final step.
        autoScrolling = false;
        activePointerId = noValue;
    }

    /**
     * Initialised before any constructor body runs, so dispatchTouchEvent can use it from the
     * first event.
     */
    private GestureCallback gestureCallback = new GestureCallback(this) {
        @Override
        public void onDown(View view, MotionEvent motionEvent) {
            downX = (int) motionEvent.getX();
            downY = (int) motionEvent.getY();
            // Only the first pointer is tracked; others are ignored until it lifts.
            activePointerId = motionEvent.getPointerId(0);
        }

        @Override
        public void onUp(View view, MotionEvent motionEvent, boolean inBounds) {
            finishDrag();
        }

        @Override
        public void onCancel(View view, MotionEvent motionEvent, boolean inBounds) {
            finishDrag();
        }

        @Override
        public void onMove(View view, MotionEvent motionEvent) {
            if (activePointerId != noValue) {
                // MotionEvent coordinates are read by pointer index, so the stored id is converted
                // each move.
                final int activePointerIndex = motionEvent.findPointerIndex(activePointerId);
                if (dragState == 0) {
                    moveDraggedCell(motionEvent, activePointerIndex);
                }
                if (dragState == 1) {
                    swipeDraggedCell(motionEvent, activePointerIndex);
                }
            }
        }

        @Override
        public void onPointerUp(View view, MotionEvent motionEvent, int i, int pointerId) {
            if (pointerId == activePointerId) {
                finishDrag();
            }
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
            // Only horizontal speed above 1000 counts; finishDrag reads the flag to lower the
            // dismiss threshold.
            flinging = Math.abs(velocityX) > 1000f;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Reports -1 when no child lies under the press. The haptic pulse happens only when a
            // listener is set.
            View view = findChildViewUnder(e.getX(), e.getY());
            if (longClickListener != null) {
                longClickListener.onItemLongClick(e, view == null ? -1 : getChildAdapterPosition(view));
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        }
    };

    /**
     * Each positive check posts another scroll step, so auto-scroll repeats about every 10 ms
     * while the finger stays near an edge; moves start a chain only when none runs.
     */
    private void updateAutoScroll() {
        // true means a scroll step was just posted.
        autoScrolling = shouldAutoScroll(dragBounds);
    }

    private boolean shouldAutoScroll(final Rect viewFrame) {
        // The vertical path tests touchY against bands inside the view. The horizontal path tests
        // the snapshot rect against the view's edges.
        final int verticalScrollOffset = isVertical() ?
                computeVerticalScrollOffset() : computeHorizontalScrollOffset();
        // The view's own height or width, not the content range.
        final int scrollRange = isVertical() ?
                getHeight() :
                getWidth();
        final int verticalScrollExtent = isVertical() ? computeVerticalScrollExtent()
                : computeHorizontalScrollExtent();
        final int verticalScrollRange = isVertical() ? computeVerticalScrollRange()
                : computeHorizontalScrollRange();

        if (isVertical()) {

            int bottPadding = getPaddingBottom() + DensityUtils.dp(25f);
            int topPadding = getPaddingTop() + DensityUtils.dp(35f);

            // Scrolls up only if content lies above (offset > 0) and down only if offset plus
            // extent falls short of the content range.
            if (touchY <= topPadding && verticalScrollOffset > 0) {
                // Vertical steps move 1 pixel each tick.
                new AutoScroller().start(0, -1, this);
                return true;
            } else if (touchY >= (scrollRange - bottPadding) &&
                    (verticalScrollOffset + verticalScrollExtent) < verticalScrollRange) {
                new AutoScroller().start(0, 1, this);
                return true;
            }
            scrollBy(0, 0);
        } else {
            // Horizontal
            int edge = DensityUtils.dp(1f) / 2;
            if (viewFrame.left <= 0 && verticalScrollOffset > 0) {
                new AutoScroller().start(-edge, 0, this);
                return true;
            } else if (viewFrame.left + viewFrame.width() >= scrollRange &&
                    (verticalScrollOffset + verticalScrollExtent) < verticalScrollRange) {
                new AutoScroller().start(edge, 0, this);
                return true;
            }
        }
        return false;
    }

    /**
     * Each instance posts itself once after 10 ms. When run, it scrolls and, while autoScrolling
     * holds, asks updateAutoScroll, which may post a fresh instance.
     */
    private class AutoScroller implements Runnable {
        private RecyclerView recyclerView;
        private int dx;
        private int dy;

        public void start(int dx, int dy, RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.dy = dy;
            this.dx = dx;
            postDelayed(this, 10);
        }

        @Override
        public void run() {
            this.recyclerView.scrollBy(dx, this.dy);
            if (autoScrolling) {
                updateAutoScroll();
            }
        }
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Setting topEdge false turns the top fading edge off; bottomEdge does the same below.
        return topEdge ? super.getTopFadingEdgeStrength() : 0f;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return bottomEdge ? super.getBottomFadingEdgeStrength() : 0f;
    }

    public void setTopEdge(boolean isTopFadingEdgeEnabled) {
        this.topEdge = isTopFadingEdgeEnabled;
    }

    public void setBottomEdge(boolean bottomFadingEdge) {
        this.bottomEdge = bottomFadingEdge;
    }

    /**
     * Receives the long-pressed event and its adapter position, or -1 if no child was under it.
     */
    public interface LongClickListener {

        public void onItemLongClick(MotionEvent e, int position);
    }
}
