/*
 * Handles the hover image's drop animation in DynamicListView. The list is disabled while the
 * image slides into the dragged row's slot; afterwards the drag ids are cleared, the row is shown
 * and the image is dropped.
 */
package com.fb.androidhelper.views.dynamic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ListHoverAnimatorListener extends AnimatorListenerAdapter 
{
	final DynamicListView listView;
	private final View draggedView;
	
	ListHoverAnimatorListener(DynamicListView listView,final View view)
	{
		this.listView=listView;
		draggedView=view;
	} 
	
	@Override
	public void onAnimationEnd(Animator animation)
	{
		// -1 means no drag; ListScrollListener checks dragItemId against -1 before running swaps.
		listView.aboveItemId=-1L;
		listView.dragItemId=-1L;
		listView.belowItemId=-1L;
		draggedView.setVisibility(View.VISIBLE);
		listView.hoverDrawable=null;
		listView.setEnabled(true);
		listView.invalidate();
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
		listView.setEnabled(false);
	}
}
