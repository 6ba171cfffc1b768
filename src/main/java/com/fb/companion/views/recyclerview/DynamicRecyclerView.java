/*
 * A RecyclerView that adds drag-to-reorder, with a bitmap copy of the dragged cell drawn over the
 * list, auto-scroll near the edges, and a swipe-to-dismiss path. Every touch goes first to
 * gestureListener. Its down callback records the start point and pointer; startDrag then captures
 * the child under that point, and move callbacks route to moveReorderCell or moveSwipeCell by
 * dragState. Reordering swaps adapter positions as the finger crosses cells, rate-limited by
 * switchEnabled, and scrolls near the edges through chains of AutoScroller steps. Up, cancel or
 * release of the active pointer calls endDrag, which settles or removes the cell and resets the
 * shared drag fields. setDragDropCallback and setOrientationAndLayout must be called before
 * startDrag.
 */
package com.fb.companion.views.recyclerview;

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
import android.view.MotionEvent;
import android.view.View;

import com.fb.companion.gesture.TouchGestureListener;
import com.fb.companion.util.DensityUtils;

import java.security.InvalidParameterException;

@SuppressLint("NewApi")
public class DynamicRecyclerView extends RecyclerView {

    private boolean topEdgeEnabled = true;
    private boolean bottomEdgeEnabled = true;
    private boolean smoothScrollByEnabled = true;
    private int touchCurrentY = -1;
    private int touchCurrentX = -1;
    private int touchStartY = -1;
    private int touchStartX = -1;
    /**
     * How long switchEnabled stays false after each swap, so the dragged item moves at most one
     * cell per interval.
     */
    private long cellSwitchDelayMillis = 500;
    private boolean switchEnabled = true;
    /**
     * Pixels by which the bitmap bounds reach past the cell on each side; added back when the real
     * cell is translated to match them.
     */
    private int dragPadding = 0;
    /**
     * Bounds of the copy when the drag began; moves offset dragBounds from here by the finger's
     * total displacement, so errors do not build up across moves.
     */
    private Rect originalBounds;
    private Rect dragBounds;
    private BitmapDrawable dragDrawable;
    /**
     * Current adapter position of the dragged item; updated on every swap so it follows the item.
     */
    private int dragPosition = -1;
    // -1 = idle, 0 = reordering, 1 = swiping
    private int dragState = -1;
    private boolean autoScrolling = false;
    /**
     * Share of the cell's width (vertical lists) or height (horizontal lists) swiped away, clamped
     * to 0..1; endDrag uses it to decide removal.
     */
    private float dismissFraction = 0.0f;
    /**
     * Set on fling when horizontal speed is above 1000; it lowers the removal threshold in
     * endDrag.
     */
    private boolean fastFling = false;
    private final int noPosition = -1;
    /**
     * Item id of the dragged item, used to find its cell after recycling, because positions change
     * during a drag.
     */
    private long dragItemId = -1;
    private final int noDirection = -1;
    /**
     * Pointer id, not index, of the finger that began the touch; -1 means no drag tracking.
     */
    private int activePointerId = -1;

    private int orientation = -1;
    private int layoutManagerType = -1;
    private DragDropCallback dragDropCallback;
    private RemovalCallback removalCallback;
    private OnDynamicListener dynamicListener;

    public DynamicRecyclerView(Context context) {
        super(context);
        initialize();
    }

    public DynamicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DynamicRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {}


    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The listener can claim a fling by returning true, which skips RecyclerView's own fling;
        // otherwise super.fling runs and its result is returned.
        return dynamicListener != null && dynamicListener.onFling2(this, velocityX, velocityY) || super.fling(velocityX, velocityY);
    }


    public void setOnDynamicListener(OnDynamicListener dynamicListener) {
        this.dynamicListener = dynamicListener;
    }


    public void setSmoothScrollByEnabled(boolean smoothScrollByEnabled) {
        this.smoothScrollByEnabled = smoothScrollByEnabled;
    }


    @Override
    public void smoothScrollBy(int dx, int dy) {
        // While disabled, calls are dropped without effect; switchCellIfNeeded turns this off
        // during a reorder and resetDragState turns it back on.
        if (smoothScrollByEnabled) {
            super.smoothScrollBy(dx, dy);
        }
    }


    public boolean isVertical() {
        // Only the exact value 1 counts as vertical; -1 or any other value takes the horizontal
        // branches of the drag code.
        return orientation == 1;
    }


    public boolean isGridLayout() {
        return layoutManagerType == 1;
    }


    /**
     * Both values must be set before dragging can start.
     *
     * @param orientation 1 = vertical
     * @param layoutManagerType 1 = grid
     * @return DynamicRecyclerView
     */
    public DynamicRecyclerView setOrientationAndLayout(int orientation, int layoutManagerType) {
        this.orientation = orientation;
        this.layoutManagerType = layoutManagerType;
        return this;
    }


    public DynamicRecyclerView setDragDropCallback(DragDropCallback dragDropCallback) {
        this.dragDropCallback = dragDropCallback;
        return this;
    }


    public void startDrag() {
        // Both checks throw before any drag state changes, so a misconfigured call leaves the view
        // idle.
        if (dragDropCallback == null) {
            throw new InvalidParameterException("You must set a callback using, setDynamicListener(int orientation, int layoutManager, DragDropCallback dragDropCallback);");
        }
        if (orientation == -1 || layoutManagerType == -1) {
            throw new InvalidParameterException("You must set Orientation & layoutManager by calling setDynamicListener(...);");
        }

        // Uses the point saved by the last touch-down, so this works only after a down on this
        // view; if no child is at that point, nothing changes.
        View dragView = findChildViewUnder(touchStartX, touchStartY);

        if (dragView != null) {
            ViewCompat.c(dragView, 0.0f);
            // Must be set before createDragDrawable, which adds the reorder padding only in state
            // 0.
            dragState = 0;
            dragDrawable = createDragDrawable(dragView);
            dragPosition = getChildAdapterPosition(dragView);
            // Relies on the adapter's getItemId so updateCellAlphas can find the item's cell after
            // positions shift.
            dragItemId = getAdapter().getItemId(dragPosition);
            invalidate();
            updateCellAlphas();
            dragDropCallback.onDragStarted(dragPosition);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // During any drag the event is consumed here and RecyclerView's own touch scrolling is
        // bypassed.
        return dragState != -1 || super.onTouchEvent(e);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event reaches the gesture listener first, even mid-drag, since drag moves are
        // tracked there.
        gestureListener.onTouch(this, event);
        return dragState != -1 || super.dispatchTouchEvent(event);
    }

    private TouchGestureListener gestureListener = new TouchGestureListener(this) {

        @Override
        public void onTouchDown(View view, MotionEvent event) {
            // startDrag and both move methods measure displacement from this point.
            touchStartX = (int) event.getX();
            touchStartY = (int) event.getY();
            // Kept as an id because pointer indices change as other fingers go down and up; moves
            // map it back with findPointerIndex.
            activePointerId = event.getPointerId(0);

            if (dynamicListener != null) {
                dynamicListener.onDragStart(DynamicRecyclerView.this);
            }

        }


        @Override
        public void onTouchUp(View view, MotionEvent event, boolean swiped) {
            endDrag();
        }


        @Override
        public void onTouchCancel(View view, MotionEvent event, boolean canceled) {
            endDrag();
        }


        @Override
        public void onTouchMove(View view, MotionEvent event) {
            if (activePointerId != -1) {
                // Holds the index findPointerIndex returns for the active id, which is what
                // getX(int) and getY(int) take.
                final int primaryPointerId = event.findPointerIndex(activePointerId);
                if (dragState == 0) moveReorderCell(event, primaryPointerId);
                if (dragState == 1) moveSwipeCell(event, primaryPointerId);
            }
        }


        @Override
        public void onPointerUp(View view, MotionEvent event, int pointerIndex, int pointerId) {
            // Lifting a second finger leaves the drag running; only the finger that began it ends
            // it.
            if (pointerId == activePointerId) {
                endDrag();
            }
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only horizontal speed counts; the same fling may still be handled through fling().
            fastFling = Math.abs(velocityX) > 1000;
            return false;
        }
    };


    private void moveReorderCell(MotionEvent motionEvent, int primaryPointerId) {
        touchCurrentX = (int) motionEvent.getX(primaryPointerId);
        touchCurrentY = (int) motionEvent.getY(primaryPointerId);
        // A vertical grid keeps the copy at its original x and a horizontal grid at its original
        // y, while linear lists move on both axes. E.g. vertical grid, finger from (100,200) to
        // (140,260): deltaX 0, deltaY 60.
        int deltaX = isVertical() && isGridLayout() ? 0 : touchCurrentX - touchStartX;
        int deltaY = !isVertical() && isGridLayout() ? 0 : touchCurrentY - touchStartY;
        dragBounds.offsetTo(originalBounds.left + deltaX, originalBounds.top + deltaY);
        dragDrawable.setBounds(dragBounds);
        invalidate();
        switchCellIfNeeded();
        // A recycled cell may now hold the dragged item.
        updateCellAlphas();
        // A running auto-scroll rechecks the edge on each step; a move starts one only when none runs.
        if (!autoScrolling) updateAutoScroll();
    }

    private void moveSwipeCell(MotionEvent motionEvent, int primaryPointerId) {
        touchCurrentX = (int) motionEvent.getX(primaryPointerId);
        touchCurrentY = (int) motionEvent.getY(primaryPointerId);
        float totalWidth = originalBounds.right - originalBounds.left;
        float totalHeight = originalBounds.bottom - originalBounds.top;
        int deltaX = isVertical() ? touchCurrentX - touchStartX : 0;
        int deltaY = isVertical() ? 0 : touchCurrentY - touchStartY;
        // E.g. a 400 px wide cell in a vertical list dragged 240 px left gives |-240|/400 = 0.6; a
        // drag wider than the cell clamps to 1.
        dismissFraction = Math.max(Math.min(isVertical() ? Math.abs(deltaX) / totalWidth : Math.abs(deltaY) / totalHeight, 1.0f), 0.0f);
        dragBounds.offsetTo(originalBounds.left + deltaX, originalBounds.top + deltaY);
        View positionViewDrag = getLayoutManager().findViewByPosition(dragPosition);
        // Places the real cell where dragBounds sits, adding back the padding the bounds carry; it
        // fades as dismissFraction rises.
        positionViewDrag.setTranslationY(dragBounds.top - positionViewDrag.getTop() + dragPadding);
        positionViewDrag.setTranslationX(dragBounds.left - positionViewDrag.getLeft() + dragPadding);
        positionViewDrag.setAlpha(1.0f - dismissFraction);
        dragDrawable.setBounds(dragBounds);
        // The bitmap copy is kept fully transparent during a swipe, so the translated real cell is
        // what shows.
        dragDrawable.setAlpha(0);
        invalidate();
    }


    private void updateCellAlphas() {
        // Walks only attached children. While reordering, the child whose item id equals
        // dragItemId is passed 0.0f and every other child 1.0f, so the choice follows the item as
        // cells are recycled. When idle, each child gets 1.0f; in the swipe state nothing is
        // changed.
        for (int i = 0; i < getChildCount(); i++) {
            if (dragState == -1) {
                View child = getChildAt(i);
                ViewCompat.c(child, 1.0f);
            } else if (dragState == 0) {
                View child = getChildAt(i);
                int birthId = getChildAdapterPosition(child);
                boolean isBirth = getAdapter().getItemId(birthId) == dragItemId;
                ViewCompat.c(child, isBirth ? 0.0f : 1.0f);
            }
        }
    }


    private BitmapDrawable createDragDrawable(View childView) {
        // Uses 5 dp for a reorder and 0 otherwise; startDrag sets dragState to 0 first, so its
        // copy gets the padding.
        dragPadding = dragState == 0 ? DensityUtils.dpToPx(5.0f) : 0;
        int totalWidth = childView.getWidth() + dragPadding;
        int total_height = childView.getHeight() + dragPadding;
        int top = childView.getTop();
        int left = childView.getLeft();
        Bitmap bitmap = createViewBitmap(childView);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // Bounds reach padding p past each side while the bitmap stays at cell size, so it is
        // drawn stretched: a 100x50 cell at (0,0) with p=10 gets bounds (-10,-10,110,60), 120x70.
        originalBounds = new Rect(left - dragPadding, top - dragPadding, left + totalWidth, top + total_height);
        dragBounds = new Rect(originalBounds);
        drawable.setBounds(dragBounds);
        return drawable;
    }


    private Bitmap createViewBitmap(View view) {
        // ARGB_8888 keeps the view's transparency in the copy; the size is the view's own, without
        // padding.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the copy floats above every cell.
        super.dispatchDraw(canvas);
        if (dragDrawable != null) {
            dragDrawable.draw(canvas);
        }
    }


    private void switchCellIfNeeded() {
        View view = findChildViewUnder(touchCurrentX, touchCurrentY);
        int from_index = dragPosition;
        int to_index = getChildAdapterPosition(view);
        // A swap needs a real position, a cell other than the current one, and the cooldown to
        // have passed.
        if (to_index != noPosition && to_index != from_index && switchEnabled) {
            dragPosition = to_index;
            setSmoothScrollByEnabled(false);
            // The callback reorders the data before notifyItemMoved, so rebinding sees the new
            // order.
            dragDropCallback.onItemMoved(from_index, to_index);
            getAdapter().notifyItemMoved(from_index, to_index);
            stopScroll();
            int targetLastPosition = getAdapter().getItemCount() - 1;
            int scrollToPostion = -1;
            // Swaps between the first two positions pin the list to 0, and between the last two to
            // the last position, so those edge swaps stay in view. E.g. with 5 items, 4 to 3
            // scrolls to 4; any other swap passes -1.
            if (from_index == 1 && to_index == 0) {
                scrollToPostion = 0;
            } else if (from_index == 0 && to_index == 1) {
                scrollToPostion = 0;
            } else if (from_index == targetLastPosition && to_index == targetLastPosition - 1) {
                scrollToPostion = targetLastPosition;
            } else if (from_index == targetLastPosition - 1 && to_index == targetLastPosition) {
                scrollToPostion = targetLastPosition;
            }
            scrollToPosition(scrollToPostion);
            // Blocks further swaps until the delayed Runnable runs; the new Handler posts to the
            // calling thread's looper.
            switchEnabled = false;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    switchEnabled = true;
                }
            }, cellSwitchDelayMillis);
        }
    }


    /**
     * Cell Switch Delay In Milliseconds. Default = 500
     *
     * @return cellSwitchDelayMillis
     */
    public long getCellSwitchDelayMillis() {
        return cellSwitchDelayMillis;
    }


    /**
     * Cell Switch Delay In Milliseconds. Default = 500
     *
     * @param cellSwitchDelayMillis In Milliseconds
     */
    public void setCellSwitchDelayMillis(long cellSwitchDelayMillis) {
        this.cellSwitchDelayMillis = cellSwitchDelayMillis;
    }


    private void endDrag() {
        if (dragState == 0) {
            animateSettle();
            dragDropCallback.onDragEnded();
            resetDragState(true);
        } else if (dragState == 1) {
            // && binds tighter than ||: removal needs more than 0.6, or more than 0.3 after a fast
            // fling. E.g. 0.45 removes only when fastFling is set.
            if (dismissFraction > 0.6f || fastFling && dismissFraction > 0.3f) {
                View positionViewDrag = getLayoutManager().findViewByPosition(dragPosition);
                if (positionViewDrag != null) {
                    positionViewDrag.setTranslationY(0.0f);
                    positionViewDrag.setTranslationX(0.0f);
                    positionViewDrag.setAlpha(0.0f);
                    removalCallback.onItemRemoved(dragPosition);
                    getAdapter().notifyItemRemoved(dragPosition);
                }
                // false skips the alpha pass and keeps dragItemId, since the removed cell was
                // already cleared.
                resetDragState(false);
            } else {
                animateSettle();
                removalCallback.onSwipeCancelled();
                resetDragState(true);
            }
        }
    }


    private void animateSettle() {
        final View positionView = getLayoutManager().findViewByPosition(dragPosition);
        // Starts the real cell at the copy's spot, then animates translation to 0 and alpha to 1
        // over 250 ms, so it glides back into its slot.
        if (dragState != -1 && positionView != null) {
            positionView.setTranslationY(dragBounds.top - positionView.getTop() + dragPadding);
            positionView.setTranslationX(dragBounds.left - positionView.getLeft() + dragPadding);
            // Makes the cell visible before the animation, since updateCellAlphas treated it as
            // the dragged item during the reorder.
            if (dragState == 0) positionView.setAlpha(1.0f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(positionView,
                    PropertyValuesHolder.ofFloat(TRANSLATION_Y, 0.0f),
                    PropertyValuesHolder.ofFloat(TRANSLATION_X, 0.0f),
                    PropertyValuesHolder.ofFloat(ALPHA, 1.0f));
            animator.setDuration(250L);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled settle still clears the translation, so the cell never stays
                    // offset.
                    onAnimationEnd(animation);
                }


                @Override
                public void onAnimationEnd(Animator animation) {
                    positionView.setTranslationY(0.0f);
                    positionView.setTranslationX(0.0f);
                }
            });
            animator.start();
        }
    }


    private void resetDragState(boolean updateCell) {
        if (updateCell) {
            dragItemId = -1;
            // Idle first, so every cell is shown even when items have no stable ids (-1).
            dragState = -1;
            updateCellAlphas();
        }
        dragDrawable = null;
        invalidate();
        dismissFraction = 0.0f;
        fastFling = false;
        // Set here as well for the swipe-removal path, which skips the block above.
        dragState = -1;
        setSmoothScrollByEnabled(true);
        dragPosition = -1;
        // Clearing this ends a running AutoScroller chain after its pending step.
        autoScrolling = false;
        activePointerId = -1;
    }

    /**
     * Each instance does one delayed scroll step; after scrolling it asks updateAutoScroll whether
     * to continue, which posts a fresh instance while the drag still sits at an edge.
     */
    private class AutoScroller implements Runnable {

        private RecyclerView recyclerView;

        private int dy;

        private int dx;


        public void start(int dx, int dy, RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.dy = dy;
            this.dx = dx;
            // Scrolls one step 10ms later. It keeps re-arming through updateAutoScroll while
            // autoScrolling stays true; a touch move starts a new chain only when none runs.
            postDelayed(this, 10L);
        }


        @Override
        public void run() {
            recyclerView.scrollBy(dx, dy);
            if (autoScrolling) {
                updateAutoScroll();
            }
        }
    }


    private void updateAutoScroll() {
        autoScrolling = startAutoScrollIfNeeded(dragBounds);
    }


    /**
     * Vertical lists compare the finger's y with a 35 dp band at the top and a 25 dp band at the
     * bottom, each plus padding, and step 1 px. Horizontal lists compare the copy's edges with the
     * view's sides and step half a dp. Each direction also needs room: offset above 0, or offset
     * plus extent below range.
     */
    private boolean startAutoScrollIfNeeded(Rect dragBounds) {
        if (isVertical()) {
            int scrollY = computeVerticalScrollOffset();
            int containerHeight = getHeight();
            int scrollRange = computeVerticalScrollExtent();
            int scrollHeight = computeVerticalScrollRange();
            int bottomThreshold = getPaddingBottom() + DensityUtils.dpToPx(25.0f);
            int topThreshold = getPaddingTop() + DensityUtils.dpToPx(35.0f);
            if (touchCurrentY <= topThreshold && scrollY > 0) {
                new AutoScroller().start(0, -1, this);
                return true;
            } else if (touchCurrentY >= containerHeight - bottomThreshold && scrollY + scrollRange < scrollHeight) {
                new AutoScroller().start(0, 1, this);
                return true;
            }
            scrollBy(0, 0);
        } else {
            int scrollX = computeHorizontalScrollOffset();
            int containerHeight = getWidth();
            int scrollRange = computeHorizontalScrollExtent();
            int scrollHeight = computeHorizontalScrollRange();
            int dragLeft = dragBounds.left;
            int dragWidth = dragBounds.width();
            // Integer division: at 3 px per dp this is 1 px per step.
            int autoScrollSpeed = DensityUtils.dpToPx(1.0f) / 2;
            if (dragLeft <= 0 && scrollX > 0) {
                new AutoScroller().start(-autoScrollSpeed, 0, this);
                return true;
            } else if (dragLeft + dragWidth >= containerHeight && scrollX + scrollRange < scrollHeight) {
                new AutoScroller().start(autoScrollSpeed, 0, this);
                return true;
            }
        }
        return false;
    }


    @Override
    protected float getTopFadingEdgeStrength() {
        // Reporting zero strength keeps that fading edge from being drawn while the other edge
        // works as usual.
        return topEdgeEnabled ? super.getTopFadingEdgeStrength() : 0.0f;
    }


    @Override
    protected float getBottomFadingEdgeStrength() {
        return bottomEdgeEnabled ? super.getBottomFadingEdgeStrength() : 0.0f;
    }


    public void setTopEdge(boolean enabled) {
        this.topEdgeEnabled = enabled;
    }


    public void setBottomEdge(boolean enabled) {
        this.bottomEdgeEnabled = enabled;
    }

    public interface OnDynamicListener {

        boolean onFling2(DynamicRecyclerView recyclerView, int velocityX, int velocityY);

        void onDragStart(DynamicRecyclerView recyclerView);
    }

}
