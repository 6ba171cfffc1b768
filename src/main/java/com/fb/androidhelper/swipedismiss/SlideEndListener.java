package com.fb.androidhelper.swipedismiss;

import android.view.View;

import com.b.a.a;
import com.b.a.c;

/**
 * Runs when the slide ends and hands the captured view and position on to the collapse step.
 */
class SlideEndListener extends c {

	final SwipeDismissListViewTouchListener owner;
    private final View view;
    private final int position;

    SlideEndListener(SwipeDismissListViewTouchListener owner, View dismissView, int dismissPosition) {
		super();
		this.owner = owner;
        this.view = dismissView;
        this.position = dismissPosition;
	}

	@Override
    public void a(a animator) {
    	this.owner.animateDismiss(this.view, this.position);
    }
}
