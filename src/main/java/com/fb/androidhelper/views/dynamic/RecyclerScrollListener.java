package com.fb.androidhelper.views.dynamic;

import android.support.v7.widget.RecyclerView;

/**
 * Forwards scroll events, rechecks for a swap when the visible range changes during a drag, and
 * finishes a deferred drop at idle.
 */
class RecyclerScrollListener extends RecyclerView.OnScrollListener 
{
	/**
	 * Reference to the dynamic view class
	 */
	RecyclerViewEx recyclerView;
	/**
	 * State of the scroll RecyclerView.SCROLL_STATE*
	 */
	private int scrollState;
	/**
	 * First visible position in the current scroll event.
	 */
	private int firstVisible;
	/**
	 * First visible position in the last scroll event.
	 */
	private int prevFirstVisible;
	/**
	 * Number of visible items (used to check for last item)
	 */
	private int visibleCount;
	/**
	 * Number of visible items in the last scroll event.
	 */
	private int prevVisibleCount;	
	
	private void checkScrollEnd()
	{
		// Acts only at idle with children present: it continues edge scrolling or completes a
		// pending drop.
		if(visibleCount<=0 || scrollState!=RecyclerView.SCROLL_STATE_IDLE)
			return;
		if(recyclerView.dragging && recyclerView.autoScrolling)
			recyclerView.updateAutoScrolling();
		else if(recyclerView.pendingRelease)
			recyclerView.endDrag();
	}
	
	public void checkFirstVisibleChanged()
	{
		if(firstVisible==prevFirstVisible)
			return;
		if(!recyclerView.dragging || recyclerView.dragItemId==-1L)
			return;
		recyclerView.checkSwap();
	}

	public void checkCountChanged()
	{
		if(firstVisible+visibleCount==prevFirstVisible+prevVisibleCount)
			return;
		if(!recyclerView.dragging || recyclerView.dragItemId==-1L)
			return;
		recyclerView.checkSwap();
	}

	@Override
	public void onScrollStateChanged(RecyclerView view,int newState)
	{
		if(recyclerView.scrollListener!=null)
			recyclerView.scrollListener.onScrollStateChanged(view,newState);
		scrollState=newState;
		recyclerView.scrollState=newState;
		checkScrollEnd();
	}

	@Override
	public void onScrolled(RecyclerView view,int x,int y)
	{
		if(recyclerView.scrollListener!=null)
			recyclerView.scrollListener.onScrolled(view,x,y);
	
		firstVisible=recyclerView.getFirstVisiblePosition();	
		visibleCount=recyclerView.getChildCount();
		// A previous value of -1 means there is no earlier sample, so no change is reported.
		prevFirstVisible=(prevFirstVisible==-1) ? firstVisible : prevFirstVisible;
		prevVisibleCount=(prevVisibleCount==-1) ? visibleCount : prevVisibleCount;
	
		checkFirstVisibleChanged();
		checkCountChanged();
		prevFirstVisible=firstVisible;
		prevVisibleCount=visibleCount;
	}
}
