package com.fb.androidhelper.swipedismiss;

import android.view.ViewGroup;

import com.b.a.a;
import com.b.a.c;
import com.b.c.a_2;

class SwipeDismissTouchListener$2 extends c {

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
    public void a(a a) {
    	// The callback runs before the view is restored. The height returns to the value captured
    	// in finishDismiss.
    	this.owner.callback.onDismiss(this.owner.view, this.owner.token);

        // Reset view presentation
        a_2.a(this.owner.view, 1f);
        a_2.h(this.owner.view, 0f);
        params.height = height;
        this.owner.view.setLayoutParams(params);
    }
}
