package com.fb.androidhelper.swipedismiss;

import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Writes each animated value into the height and re-applies the params so the layout updates.
 */
class SwipeDismissTouchListener$3 implements ValueAnimator.AnimatorUpdateListener {

	final SwipeDismissTouchListener owner;
	 private final ViewGroup.LayoutParams params;
	 
	SwipeDismissTouchListener$3(SwipeDismissTouchListener owner, ViewGroup.LayoutParams lp) {
		this.owner = owner;
		this.params = lp; 
	}

	 @Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
	  params.height = (Integer)valueAnimator.getAnimatedValue();
	  this.owner.view.setLayoutParams(params);
	}
}
