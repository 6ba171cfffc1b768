/*
 * Tracks the settle animation in RecyclerViewEx, where a bitmap of the swapped item slides toward
 * targetBounds. The view is disabled meanwhile; afterwards the hidden item is shown and the bitmap
 * is dropped.
 */
package com.fb.androidhelper.views.dynamic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class RecyclerSettleAnimatorListener extends AnimatorListenerAdapter
{
	final RecyclerViewEx recyclerView;
	private final View draggedView;

	RecyclerSettleAnimatorListener(RecyclerViewEx recycler,final View view)
	{
		recyclerView=recycler;
		draggedView=view;
	}

	@Override
	public void onAnimationEnd(Animator animator)
	{
		draggedView.setVisibility(View.VISIBLE);
		recyclerView.settleDrawable=null;
		recyclerView.setEnabled(true);
		recyclerView.invalidate();
	}

	@Override
	public void onAnimationStart(Animator animator)
	{
		recyclerView.setEnabled(false);
	}
}
