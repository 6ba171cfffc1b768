package com.fb.androidhelper.swipedismiss;

import android.view.ViewGroup;

import com.b.a.p;
import com.b.a.w;

/**
 * Writes each animated value into the height and re-applies the params so the layout updates.
 */
class SwipeDismissTouchListener$3 implements w {

	final SwipeDismissTouchListener owner;
	 private final ViewGroup.LayoutParams params;
	 
	SwipeDismissTouchListener$3(SwipeDismissTouchListener owner, ViewGroup.LayoutParams lp) {
		this.owner = owner;
		this.params = lp; 
	}

	 @Override
	public void a(p valueAnimator) {
	  params.height = (Integer)valueAnimator.f();
	  this.owner.view.setLayoutParams(params);
	}
}
