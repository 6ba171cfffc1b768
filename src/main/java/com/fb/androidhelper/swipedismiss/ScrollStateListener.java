/*
 * Pauses swipe detection while the list is being touch-scrolled and resumes it otherwise, by
 * reporting each scroll state change to the owner.
 */
package com.fb.androidhelper.swipedismiss;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {

	final SwipeDismissListViewTouchListener owner;

	ScrollStateListener(SwipeDismissListViewTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// setPaused inverts its argument, so true (not touch-scrolling) un-pauses and false
		// pauses.
		this.owner.setPaused(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}
}
