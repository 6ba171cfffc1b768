package com.fb.androidhelper.swipedismiss;

import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.fb.androidhelper.miscellaneous.MiscManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link View.OnTouchListener} that makes the list items in a {@link ListView} dismissable. {@link ListView} is given
 * special treatment because by default it handles touches for its list items... i.e. it's in charge of drawing the
 * pressed state (the list selector), handling list item clicks, etc.
 * 
 * <p>
 * After creating the listener, the caller should also call {@link android.widget.AbsListView#setOnScrollListener(android.widget.AbsListView.OnScrollListener)},
 * passing in the scroll listener returned by {@link #makeScrollListener()}. If a scroll listener is already assigned, the caller should still pass
 * scroll changes through to this listener. This will ensure that this {@link SwipeDismissListViewTouchListener} is
 * paused during list view scrolling.</p>
 * 
 * <p>
 * Example usage:
 * </p>
 * 
 * <pre>
 * SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(listView, new SwipeDismissListViewTouchListener.OnDismissCallback() {
 * 		public void onDismiss(ListView listView, int[] reverseSortedPositions) {
 *          for (int position : reverseSortedPositions) {
 *              adapter.remove(adapter.getItem(position));
 *          }
 *          adapter.notifyDataSetChanged();
 *      }
 *  });
 *  listView.setOnTouchListener(touchListener);
 *  listView.setOnScrollListener(touchListener.makeScrollListener());
 * </pre>
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
  // Cached ViewConfiguration and system-wide constant values
  private int touchSlop;
  private int minFlingVelocity;
  private int maxFlingVelocity;
  private long animationTime;

  // Fixed properties
  ListView listView;
  OnDismissCallback callback;
  private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

  // Transient properties
  List<PendingDismissData> pendingDismisses = new ArrayList<PendingDismissData>();
  /**
   * Counts slides that have started but whose collapse has not ended. The batch is reported only
   * when this reaches zero.
   */
  int pendingAnimations = 0;
  private int dismissDistance;
  private float downX;
  private boolean swiping;
  private VelocityTracker velocityTracker;
  private int downPosition;
  private View downView;
  private boolean paused;

  /**
   * Constructs a new swipe-to-dismiss touch listener for the given list view.
   * 
   * @param listView The list view whose items should be dismissable.
   * @param callback The callback to trigger when the user has indicated that she would like to
   *            dismiss one or more list items.
   */
  public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
    ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
    touchSlop = vc.getScaledTouchSlop();
    minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    this.listView = listView;
    this.callback = callback;
    // A fling must also travel more than 90dp to dismiss, so short fast flicks are ignored.
    this.dismissDistance = MiscManager.dpToPixels(90, listView.getContext());
  }

  /**
   * Collapses the item to 1 px, not 0, and queues it for the batch report.
   */
  final void animateDismiss(final View dismissView, final int dismissPosition) {
  
    final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
    final int originalHeight = dismissView.getHeight(); 
  
    // Collapse the item's height; the batch is reported once all pending animations have ended
    ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1);
    animator.setDuration(this.animationTime).addListener(new DismissBatchListener(this, originalHeight));


    animator.addUpdateListener(new HeightAnimatorListener(this, lp, dismissView));

    // The entry is added before the animator starts, so the batch listener always finds it.
    pendingDismisses.add(new PendingDismissData(this, dismissPosition, dismissView));
    animator.start();
  }

  /**
   * Returns an {@link android.widget.AbsListView.OnScrollListener} to be added to the {@link
   * ListView} using
   * {@link android.widget.AbsListView#setOnScrollListener(android.widget.AbsListView.OnScrollListener)}.
   * If a scroll listener is already assigned, the caller should still pass scroll changes through
   * to this listener. This will ensure that this {@link SwipeDismissListViewTouchListener} is
   * paused during list view scrolling.</p>
   * 
   * @see SwipeDismissListViewTouchListener
   */
  public AbsListView.OnScrollListener makeScrollListener() {
    return new ScrollStateListener(this);
  }

  // true resumes watching for swipes, false pauses it
  public void setPaused(boolean paused) {
    // The field stores the inverse of the argument.
    this.paused = !paused;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Width is read lazily because the list may not be laid out yet at construction. The read is
    // retried while it stays below 2.
    if (viewWidth < 2) {
      viewWidth = listView.getWidth();
    }

    switch (MotionEventCompat.getActionMasked(motionEvent)) {
      case MotionEvent.ACTION_DOWN: {
        if (paused) {
            return false;
        }
  
        // Find the child view that was touched (perform a hit test)
        Rect rect = new Rect();
        int childCount = listView.getChildCount();
        int[] listViewCoordinates = new int[2];
        listView.getLocationOnScreen(listViewCoordinates);
        // Converts raw screen coordinates into list-local ones to match the child hit rects. For
        // example, raw x 300 with the list at screen x 40 gives 260.
        int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
        int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
        for (int i = 0; i < childCount; i++) {
          View child = listView.getChildAt(i);
          child.getHitRect(rect);
          if (rect.contains(x, y)) {
            downView = child;
            break;
          }
        }
  
        // The up and move handlers act only after a tracker is obtained here, so a touch that
        // misses every child starts no swipe.
        if (downView != null) {
            downX = motionEvent.getRawX();
            downPosition = listView.getPositionForView(downView);
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(motionEvent);
        }
        // Passes the down event to the list so it can still show the pressed state. Returning true
        // keeps the rest of the gesture coming here.
        view.onTouchEvent(motionEvent);
        return  true;
      }

      case MotionEvent.ACTION_UP: {
        if (velocityTracker == null) {
          break;
        }
  
        float deltaX = motionEvent.getRawX() - downX;
        velocityTracker.addMovement(motionEvent);
        // A unit of 1000 gives pixels per second, comparable with the scaled fling velocities.
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = Math.abs(velocityTracker.getXVelocity());
        float velocityY = Math.abs(velocityTracker.getYVelocity());
        boolean dismiss = false;
        boolean dismissRight = false;
        // Integer half-width. With a width of 720, a drag beyond 360 px dismisses at any speed.
        if (Math.abs(deltaX) > viewWidth / 2) {
          dismiss = true;
          dismissRight = deltaX > 0;
        } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX && Math.abs(deltaX) > dismissDistance) {
          dismiss = true;
          // In the fling case, direction comes from the signed velocity, not from the drag
          // distance.
          dismissRight = velocityTracker.getXVelocity() > 0;
        }
        if (dismiss) {
          // dismiss
          final View downView = this.downView; // downView gets null'd before animation ends
          final int downPosition = this.downPosition;
          // Incremented before the slide starts. DismissBatchListener decrements it once the
          // collapse ends.
          ++pendingAnimations;
          // The target of ±viewWidth follows the swipe direction. SlideEndListener starts the
          // collapse when this ends.
          ViewPropertyAnimator.animate(this.downView).translationX(dismissRight ? viewWidth : -viewWidth).alpha(0f).setDuration(animationTime).setListener(new SlideEndListener(this, downView, downPosition));
        } else {
          // cancel
          ViewPropertyAnimator.animate(downView).translationX(0f).alpha(1f).setDuration(animationTime).setListener(null);
        }
        // Resets per-gesture state so the next gesture must begin with a down event on a child.
        velocityTracker.recycle();
        velocityTracker = null;
        downX = 0;
        downView = null;
        downPosition = -1;
        swiping = false;
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        // The move handler also honours pause, so a scroll that starts mid-gesture stops the
        // swipe.
        if (velocityTracker == null || paused) {
          break;
        }
  
        velocityTracker.addMovement(motionEvent);
        float deltaX = motionEvent.getRawX() - downX;
        // Once the drag passes the slop, swiping stays true until the up event resets it.
        if (Math.abs(deltaX) > touchSlop) {
            swiping = true;
          listView.requestDisallowInterceptTouchEvent(true);
  
          // Cancel ListView's touch (un-highlighting the item)
          MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
          // Shifting by 8 puts the value into the pointer-index bits of the action.
          cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (MotionEventCompat.getActionIndex(motionEvent) << 8));
          listView.onTouchEvent(cancelEvent);
          cancelEvent.recycle();
        }
        if (swiping) {
            ViewHelper.setTranslationX(downView, deltaX);
            // The value falls from 1 to 0 as the drag reaches half the width, the same point where
            // the distance dismiss triggers. Width 720 with a drag of 180 gives 0.5.
            ViewHelper.setAlpha(downView, Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX)
                                                        / viewWidth)));
          // Moves are consumed while swiping, so the list does not scroll the item.
          return true;
        }
        break;
      }
    }
    return false;
}

  /**
   * The callback interface used by {@link SwipeDismissListViewTouchListener} to inform its client about a successful
   * dismissal of one or more list item positions.
   */
  public interface OnDismissCallback {
    /**
     * Called when the user has indicated they she would like to dismiss one or more list item positions.
     * 
     * @param listView The originating {@link ListView}.
     * @param reverseSortedPositions An array of positions to dismiss, sorted in descending
     *            order for convenience.
     */
    void onDismiss(ListView listView, int[] reverseSortedPositions);
  }

  static class PendingDismissData implements Comparable<PendingDismissData> {

    final SwipeDismissListViewTouchListener owner;
    public int position;
    public View view;

    public PendingDismissData(SwipeDismissListViewTouchListener owner, int position, View view) {
      this.owner = owner;
      this.position = position;
      this.view = view;
    }

    /**
     * Returns the other position minus this one, so sorting puts higher positions first. Positions
     * 7 and 2 give -5, which places 7 first.
     */
    public int comparePositions(PendingDismissData other) {
      return other.position-this.position;
    }

    @Override
    public int compareTo(PendingDismissData other) {
      return this.comparePositions(other);
    }
  }
}
