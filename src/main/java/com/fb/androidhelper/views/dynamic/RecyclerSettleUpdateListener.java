/*
 * Invalidates RecyclerViewEx on each frame of the settle animation, so dispatchDraw repaints
 * settleDrawable at its current position.
 */
package com.fb.androidhelper.views.dynamic;

import android.animation.ValueAnimator;

class RecyclerSettleUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	final RecyclerViewEx recyclerView;
	
	RecyclerSettleUpdateListener(RecyclerViewEx recycler)
	{
		recyclerView=recycler;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator)
	{
		recyclerView.invalidate();
	}
}
