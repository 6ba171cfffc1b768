/*
 * Runs once, before the next draw after a swap in DynamicListView, and slides the swapped
 * neighbour from its old top to its new one over 150 ms.
 */
package com.fb.androidhelper.views.dynamic;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewTreeObserver;


class ListPreDrawListener implements ViewTreeObserver.OnPreDrawListener 
{
	final DynamicListView listView;
	
	private final ViewTreeObserver observer;
	private final long itemId;
	private final int deltaY;
	private final int targetY;
	
	ListPreDrawListener(DynamicListView listView,ViewTreeObserver observer,long itemId,int deltaY,int targetY) 
	{
		this.listView=listView;
		this.observer=observer;
		this.itemId=itemId;
		this.deltaY=deltaY;
		this.targetY=targetY;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onPreDraw()
	{
		// Removed first so that this runs for a single frame only.
		observer.removeOnPreDrawListener(this);
		final View view=listView.findViewByItemId(itemId);
		// checkSwap reset startY to the touch point, so adding deltaY here keeps the hover image
		// where it was.
		listView.scrollCompensation+=deltaY;
		final int switchViewNewTop=view.getTop();
		// Example: old top 300 and new top 200 give 100, so the view starts 100 px lower and
		// animates back to 0.
		final int delta=targetY-switchViewNewTop;
		// Move the swapped view back to its old place, then animate it into the new one
		view.setTranslationY(delta);
		
		final ObjectAnimator animator=ObjectAnimator.ofFloat(view,View.TRANSLATION_Y,0);
		animator.setDuration(150L);
		animator.start();
		return true;
	}
}
