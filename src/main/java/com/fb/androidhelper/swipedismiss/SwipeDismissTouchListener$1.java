package com.fb.androidhelper.swipedismiss;

import com.b.a.a;
import com.b.a.c;

/**
 * Starts the height collapse once the slide animation ends.
 */
class SwipeDismissTouchListener$1 extends c {

	final SwipeDismissTouchListener owner;

	SwipeDismissTouchListener$1(SwipeDismissTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void a(a a) {
		this.owner.finishDismiss();
	}
}
