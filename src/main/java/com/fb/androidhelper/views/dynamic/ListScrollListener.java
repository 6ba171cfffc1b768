package com.fb.androidhelper.views.dynamic;

import android.widget.AbsListView;
import android.widget.AdapterView;

/**
 * Forwards scroll events to the list's own scrollListener. During a drag, it refreshes the
 * neighbours and rechecks for a swap whenever the visible rows shift.
 */
class ListScrollListener implements AbsListView.OnScrollListener
{
	/**
	 * Reference to the dynamic view class
	 */
	DynamicListView listView;
	/**
	 * State of the scroll OnScrollListener.SCROLL_STATE*
	 */
	private int scrollState;
	/**
	 * First visible position in the current call to onScroll().
	 */
	private int firstVisible;
	/**
	 * First visible position in the last call to onScroll().
	 */
	private int prevFirstVisible;
	/**
	 * Number of visible items (used to check for last item)
	 */
	private int visibleCount;
	/**
	 * Number of visible items in the last call to onScroll().
	 */
	private int prevVisibleCount;
	
	private void checkScrollEnd()
	{
		// Acts only once scrolling is idle. It keeps edge scrolling going while the hover image
		// stays at an edge, or else completes a deferred drop.
		if(visibleCount<=0 || scrollState!=AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			return;
		if(listView.dragging && listView.autoScrolling)
			listView.updateAutoScrolling();
		else if(listView.pendingRelease)
			listView.endDrag();
	}
	
	public void checkFirstVisibleChanged()
	{
		if(firstVisible==prevFirstVisible)
			return;
		if(!listView.dragging || listView.dragItemId==-1L)
			return;
		listView.updateNeighbors(listView.dragItemId);
		listView.checkSwap();
	}

	public void checkCountChanged()
	{
		// Compares the end of the visible range (first plus count) with the previous end.
		if(firstVisible+visibleCount==prevFirstVisible+prevVisibleCount)
			return;
		if(!listView.dragging || listView.dragItemId==-1L)
			return;
		listView.updateNeighbors(listView.dragItemId);
		listView.checkSwap();
	}
	
	@Override
	public void onScroll(AbsListView view,int newFirstVisible,int newVisibleCount,int totalItems) 
	{
		if(listView.scrollListener!=null)
			listView.scrollListener.onScroll(view,newFirstVisible,newVisibleCount,totalItems);
		firstVisible=newFirstVisible;	
		visibleCount=newVisibleCount;
		// A previous value of INVALID_POSITION is replaced by the current one, so no change is
		// reported.
		prevFirstVisible=(prevFirstVisible==AdapterView.INVALID_POSITION) ? firstVisible : prevFirstVisible;
		prevVisibleCount=(prevVisibleCount==AdapterView.INVALID_POSITION) ? visibleCount : prevVisibleCount;

		checkFirstVisibleChanged();
		checkCountChanged();
		prevFirstVisible=firstVisible;
		prevVisibleCount=visibleCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view,int newState) 
	{
		if(listView.scrollListener!=null)
			listView.scrollListener.onScrollStateChanged(view,newState);
		scrollState=newState;
		listView.scrollState=newState;
		checkScrollEnd();
	}
}
