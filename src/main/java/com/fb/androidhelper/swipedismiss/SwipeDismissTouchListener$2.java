package com.fb.androidhelper.swipedismiss;

import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

class SwipeDismissTouchListener$2 extends AnimatorListenerAdapter {

	final SwipeDismissTouchListener owner;
    private final ViewGroup.LayoutParams params;
    private final int height;

    SwipeDismissTouchListener$2(SwipeDismissTouchListener owner, ViewGroup.LayoutParams lp,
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
