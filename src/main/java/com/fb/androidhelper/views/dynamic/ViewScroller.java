/*
 * Performs auto-scroll steps for RecyclerViewEx. startScroll stores a target and a distance and
 * then posts itself; run scrolls by that distance and checks the edges again.
 */
package com.fb.androidhelper.views.dynamic;

import android.support.v7.widget.RecyclerView;

class ViewScroller implements Runnable 
{
	/**
	 * Reference to the dynamic list
	 */
	RecyclerViewEx recyclerView;
	/**
	 * View currently being scrolled
	 */
	private RecyclerView scrollTarget;	
	/**
	 * Distance to scroll
	 */
	private int scrollDelta;
	
	ViewScroller(RecyclerViewEx recyclerView)
	{
		this.recyclerView=recyclerView;
	}
	
	public void startScroll(int delta,RecyclerView view)
	{
		scrollTarget=view;
		scrollDelta=delta;
		recyclerView.post(this);
	}
	
	
	@Override
	public void run()
	{		
		scrollTarget.scrollBy(0,scrollDelta);
		
		// Near an edge, updateAutoScrolling calls startScroll again, so steps chain until the
		// hover image leaves the edge.
		if(recyclerView.autoScrolling)
			recyclerView.updateAutoScrolling();
	}
}
