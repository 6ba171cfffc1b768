/*
 * Wraps a ViewPager so swiping can be switched off: with swipeEnabled false it neither intercepts
 * nor handles touches. It also holds the client's page-change listener and its OverScrollViewPager
 * owner, which other classes here read directly.
 */
package com.fb.androidhelper.views.overscroll;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

class CustomViewPager extends ViewPager {

	private boolean swipeEnabled;

	public void setSwipeEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
	}
		
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting only when swiping is on leaves child views their touches otherwise.
		return this.swipeEnabled && super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A disabled pager still reports the touch as consumed; with swiping off it does not page.
		return !this.isEnabled() || this.swipeEnabled && super.onTouchEvent(ev);
	}
	
	OnPageChangeListener pageChangeListener;
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// The listener is only stored, never passed to the base class; PageChangeListener and
		// ViewScroller call it themselves.
		pageChangeListener = listener;
	}
	
	OverScrollViewPager owner;

	protected CustomViewPager() {
		super(null);
	}

}
