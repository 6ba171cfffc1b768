package com.fb.androidhelper.swipedismiss;

import android.view.View;

class SwipeDismissListViewTouchListener$PendingDismissData implements Comparable {

	final SwipeDismissListViewTouchListener owner;
    public int position;
    public View view;

    public SwipeDismissListViewTouchListener$PendingDismissData(SwipeDismissListViewTouchListener owner, int position, View view) {
		this.owner = owner;
		this.position = position;
        this.view = view;
    }
    
    /**
     * Returns the other position minus this one, so sorting puts higher positions first. Positions
     * 7 and 2 give -5, which places 7 first.
     */
    public int comparePositions(SwipeDismissListViewTouchListener$PendingDismissData other) {
		return other.position-this.position;
	}

	@Override
    public int compareTo(Object other) {
    	return this.comparePositions((SwipeDismissListViewTouchListener$PendingDismissData)other);
    }
}
