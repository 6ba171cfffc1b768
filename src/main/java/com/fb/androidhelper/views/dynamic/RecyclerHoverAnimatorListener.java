/*
 * Handles the drop animation in RecyclerViewEx. The view is disabled while the hover image moves
 * onto the dragged item; afterwards dragItemId is cleared, the item is shown and the image is
 * dropped.
 */
package com.fb.androidhelper.views.dynamic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class RecyclerHoverAnimatorListener extends AnimatorListenerAdapter
{
	final RecyclerViewEx recyclerView;
	private final View draggedView;

	RecyclerHoverAnimatorListener(RecyclerViewEx recycler,final View view)
	{
		recyclerView=recycler;
		draggedView=view;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		recyclerView.dragItemId=-1L;
		draggedView.setVisibility(View.VISIBLE);
		recyclerView.hoverDrawable=null;
		recyclerView.setEnabled(true);
		recyclerView.invalidate();
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
		recyclerView.setEnabled(false);
	}
}
