/*
 * Invalidates DynamicListView on each frame of the hover animation, so dispatchDraw repaints the
 * hover drawable at its animated bounds.
 */
package com.fb.androidhelper.views.dynamic;

import android.animation.ValueAnimator;

class ListHoverUpdateListener implements ValueAnimator.AnimatorUpdateListener 
{
	final DynamicListView listView;
	
	ListHoverUpdateListener(DynamicListView listView)
	{
		this.listView=listView;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) 
	{
		listView.invalidate();
	}
}
