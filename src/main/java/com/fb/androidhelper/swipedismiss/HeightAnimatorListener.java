/*
 * Writes each animated height from a ValueAnimator into the dismissed row's layout params,
 * shrinking the row frame by frame while the collapse runs.
 */
package com.fb.androidhelper.swipedismiss;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

	final SwipeDismissListViewTouchListener owner;
    private final ViewGroup.LayoutParams params;
    private final View view;

    HeightAnimatorListener(SwipeDismissListViewTouchListener owner, ViewGroup.LayoutParams lp,
			View dismissView) {
		this.owner = owner;
        this.params = lp;
        this.view = dismissView;
	}

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator is built with ofInt, so each value is an Integer, and reassigning the
        // params makes the view lay out again.
        this.params.height = (Integer) valueAnimator.getAnimatedValue();
        this.view.setLayoutParams(this.params);
    }
}
