package com.fb.androidhelper.swipedismiss;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Starts the height collapse once the slide animation ends.
 */
class SwipeDismissTouchListener$1 extends AnimatorListenerAdapter {

	final SwipeDismissTouchListener owner;

	SwipeDismissTouchListener$1(SwipeDismissTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animator a) {
		this.owner.finishDismiss();
	}
}
