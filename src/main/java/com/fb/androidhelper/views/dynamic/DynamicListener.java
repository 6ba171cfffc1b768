package com.fb.androidhelper.views.dynamic;

import android.widget.BaseAdapter;

/**
 * Interface for the events of both DynamicListView & RecyclerViewEx
 */
public interface DynamicListener
{
	/**
	 * Event raised when an item is moved in the dynamic view
	 * @param oldPosition	source position
	 * @param newPosition	target position
	 */
	public void onItemMoved(int oldPosition,int newPosition);
	
	/**
	 * Called when the dynamic view stops dragging
	 */
	public void onDragEnded();
	
	/**
	 * @return	Returns the BaseAdapter holding the items of the dynamic view
	 */
	public BaseAdapter getAdapter();
}
