/*
 * Invalidates RecyclerViewEx on each animation frame, so dispatchDraw repaints the hover drawable
 * at its animated bounds.
 */
package com.fb.androidhelper.views.dynamic;

import android.animation.ValueAnimator;

class RecyclerHoverUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	final RecyclerViewEx recyclerView;
	
	RecyclerHoverUpdateListener(RecyclerViewEx recycler)
	{
		recyclerView=recycler;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator)
	{
		recyclerView.invalidate();
	}
}
