/*
 * Chains the two phases of a dismissal: once a row's sideways slide animation ends, it starts that
 * row's height collapse through animateDismiss.
 */
package com.fb.androidhelper.swipedismiss;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class SlideEndListener extends AnimatorListenerAdapter {

	final SwipeDismissListViewTouchListener owner;
    private final View view;
    /**
     * Captured when the swipe ends, because the owner resets its own downPosition before this
     * animation finishes.
     */
    private final int position;

    SlideEndListener(SwipeDismissListViewTouchListener owner, View dismissView, int dismissPosition) {
		super();
		this.owner = owner;
        this.view = dismissView;
        this.position = dismissPosition;
	}

	@Override
    public void onAnimationEnd(Animator animator) {
    	this.owner.animateDismiss(this.view, this.position);
    }
}
