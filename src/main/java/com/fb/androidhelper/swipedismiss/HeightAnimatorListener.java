package com.fb.androidhelper.swipedismiss;

import android.view.View;
import android.view.ViewGroup;

import com.b.a.p;
import com.b.a.w;

/**
 * Each call writes the animator's current value into the height. It re-applies the same params
 * object so the layout takes it up.
 */
class HeightAnimatorListener implements w {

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
    public void a(p valueAnimator) {
        this.params.height = (Integer) valueAnimator.f();
        this.view.setLayoutParams(this.params);
    }
}
