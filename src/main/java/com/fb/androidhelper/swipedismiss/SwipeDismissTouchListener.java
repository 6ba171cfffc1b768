package com.fb.androidhelper.swipedismiss;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * A {@link View.OnTouchListener} that makes a view dismissable by swiping it sideways. Once the swipe
 * animation ends, the view's height collapses and the
 * {@link OnDismissCallback} is told about the dismissal.
 */
public class SwipeDismissTouchListener
    implements View.OnTouchListener {
  // Cached ViewConfiguration and system-wide constant values
  private int touchSlop;
  private int minFlingVelocity;
  private int maxFlingVelocity;
  private long animationTime;

  // Fixed properties
  View view;
  OnDismissCallback callback;
  private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

  // Transient properties
  private int dismissDistance;
  private float downX;
  private boolean swiping;
  private VelocityTracker velocityTracker;
  private float translationX;

/**
 * Passed unchanged to the callback when the view is dismissed.
 */
Object token;

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // offset because the view is translated during swipe
    motionEvent.offsetLocation(translationX, 0);
    
    // Width is read lazily and retried while it stays below 2. The constant 1 avoids dividing by
    // zero.
    if (viewWidth < 2) {
      viewWidth = this.view.getWidth();
    }

    // The action is not masked, so pointer actions from a second finger reach no case.
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        downX = motionEvent.getRawX();
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(motionEvent);
        view.onTouchEvent(motionEvent);
        break;
      }

      case MotionEvent.ACTION_UP: {
        if (velocityTracker == null) {
          break;
        }

        float deltaX = motionEvent.getRawX() - downX;
        velocityTracker.addMovement(motionEvent);
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = Math.abs(velocityTracker.getXVelocity());
        float velocityY = Math.abs(velocityTracker.getYVelocity());
        boolean dismiss = false;
        boolean dismissRight = false;
        // Integer half-width. A drag beyond it dismisses at any speed.
        if (Math.abs(deltaX) > viewWidth / 2) {
          dismiss = true;
          dismissRight = deltaX > 0;
        } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity
            && velocityY < velocityX && Math.abs(deltaX) > dismissDistance) {
          dismiss = true;
          dismissRight = velocityTracker.getXVelocity() > 0;
        }
        // SlideFinishListener calls finishDismiss when this animation ends.
        if (dismiss) {
          // dismiss
          ViewPropertyAnimator.animate(this.view)
              .translationX(dismissRight ? viewWidth : -viewWidth)
              .alpha(0f)
              .setDuration(animationTime)
              .setListener(new SlideFinishListener(this));
        } else {
          // cancel
          ViewPropertyAnimator.animate(this.view)
              .translationX(0f)
              .alpha(1f)
              .setDuration(animationTime)
              .setListener(null);
        }
        velocityTracker.recycle();
        velocityTracker = null;
        // Reset so the next gesture is not offset by this swipe.
        translationX = 0;
        downX = 0;
        swiping = false;
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        if (velocityTracker == null) {
          break;
        }

        velocityTracker.addMovement(motionEvent);
        float deltaX = motionEvent.getRawX() - downX;
        if (Math.abs(deltaX) > touchSlop) {
          swiping = true;
          // Stops the parent from intercepting the rest of the gesture once swiping starts.
          this.view.getParent().requestDisallowInterceptTouchEvent(true);

          // Cancel the view's touch (un-highlighting it)
          MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
          cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
          this.view.onTouchEvent(cancelEvent);
          cancelEvent.recycle();
        }

        if (swiping) {
          // Stored so the next event is offset by the same amount.
          translationX = deltaX;
          ViewHelper.setTranslationX(this.view, deltaX);
          // The value falls from 1 to 0 at half the width. A drag of 180 on a width of 720 gives
          // 0.5.
          ViewHelper.setAlpha(this.view, Math.max(0, Math.min(1,
              1 - 2 * Math.abs(deltaX) / viewWidth)));
          return true;
        }
        break;
      }
    }
    return false;
  }
  
  /**
   * Collapses the view's height to 1 px. CollapseEndListener reports the dismissal and restores the view
   * when the animation ends, and CollapseUpdateListener applies each value.
   */
  final void finishDismiss() {
	    ViewGroup.LayoutParams params = this.view.getLayoutParams();
	    final int originalHeight = this.view.getHeight();

	    // Collapse the view's height, then report the dismissal and restore the view
	    ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(this.animationTime);
	    animator.addListener(new CollapseEndListener(this, params, originalHeight));
	    animator.addUpdateListener(new CollapseUpdateListener(this, params));
	    animator.start();
	  }

  /**
   * The callback interface used by {@link SwipeDismissTouchListener} to inform its client about a successful
   * dismissal of its view.
   */
  public interface OnDismissCallback {
    /**
     * Called when the user has indicated they she would like to dismiss the view.
     *
     * @param view  The originating {@link android.view.View}.
     * @param token The token held by the touch listener.
     */
    void onDismiss(View view, Object token);
  }

  /**
   * Starts the height collapse once the slide animation ends.
   */
  static class SlideFinishListener extends AnimatorListenerAdapter {

    final SwipeDismissTouchListener owner;

    SlideFinishListener(SwipeDismissTouchListener owner) {
      this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator a) {
      this.owner.finishDismiss();
    }
  }

  static class CollapseEndListener extends AnimatorListenerAdapter {

    final SwipeDismissTouchListener owner;
    private final ViewGroup.LayoutParams params;
    private final int height;

    CollapseEndListener(SwipeDismissTouchListener owner, ViewGroup.LayoutParams lp,
        int originalHeight) {
      this.owner = owner;
      this.params = lp;
      this.height = originalHeight;
    }

    @Override
    public void onAnimationEnd(Animator a) {
      // The callback runs before the view is restored. The height returns to the value captured
      // in finishDismiss.
      this.owner.callback.onDismiss(this.owner.view, this.owner.token);

      // Reset view presentation
      ViewHelper.setAlpha(this.owner.view, 1f);
      ViewHelper.setTranslationX(this.owner.view, 0f);
      params.height = height;
      this.owner.view.setLayoutParams(params);
    }
  }

  /**
   * Writes each animated value into the height and re-applies the params so the layout updates.
   */
  static class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final SwipeDismissTouchListener owner;
    private final ViewGroup.LayoutParams params;

    CollapseUpdateListener(SwipeDismissTouchListener owner, ViewGroup.LayoutParams lp) {
      this.owner = owner;
      this.params = lp; 
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
      params.height = (Integer)valueAnimator.getAnimatedValue();
      this.owner.view.setLayoutParams(params);
    }
  }
}
