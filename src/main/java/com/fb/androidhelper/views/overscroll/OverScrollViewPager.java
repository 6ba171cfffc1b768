/*
 * Hosts a CustomViewPager and, at the first or last page, drags it sideways by a sixth of the
 * finger's travel past the edge, then springs it back when the finger lifts. dispatchTouchEvent
 * runs handleTouch on every event. PageChangeListener writes the page position, offset and scroll
 * state into this class's package fields, and ViewScroller animates the return. While an
 * over-scroll distance is non-zero, events are swallowed instead of reaching the pager.
 */
package com.fb.androidhelper.views.overscroll;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

public class OverScrollViewPager extends RelativeLayout {
	
	CustomViewPager customPager;
	
	private float lastX, startX;
	/**
	 * startOverDistance is kept at zero or above and endOverDistance at zero or below; a non-zero
	 * value marks an over-scroll in progress.
	 */
	private int endOverDistance, startOverDistance;
	
	float positionOffset;
	int scrollState;
	int currentPage;
	
	private ViewScroller scroller;
	private boolean overScrolling;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if (this.handleTouch(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			return true;
		} else {
			// handleTouch resets both distances on ACTION_DOWN, so a new gesture reaches the
			// pager, while the moves and the final up of an over-scrolling gesture do not.
			if (this.startOverDistance > 0 || this.endOverDistance < 0) {
				return true;
			} else {
				return super.dispatchTouchEvent(ev);
			}
		}

	}
	
	private boolean overScrollEnabled;
	
	/*
	 * handle the overscroll animation, the touch itself is always left to the pager
	*/
	private boolean handleTouch(MotionEvent ev) {
		if (customPager.getAdapter().getCount() == 0 || !overScrollEnabled) {
			return false;
		}
		
		float touchX = ev.getRawX();
		boolean startEdge = false;
		boolean endEdge = false;
		
		// Page 0 with offset at or below 0 is the start edge; the last page with offset at or
		// above 0 is the end edge.
		startEdge =  this.currentPage == 0 && this.positionOffset <= 0;
		endEdge =  this.currentPage == (this.customPager.getAdapter()).getCount() - 1 && this.positionOffset >= 0;
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { // reset start point
			this.lastX = touchX;
			this.startOverDistance = this.endOverDistance = 0;
			this.scroller.stopScrolling();
			
			overScrolling = false;

		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// startX is fixed the first time a move lands on an edge with no over-scroll yet, so
			// distances are measured from where the edge was reached.
			if (!overScrolling && (startEdge || endEdge)
					&& this.startOverDistance == 0
					&& this.endOverDistance == 0) {
				this.startX = touchX;
			}
			
			overScrolling =  startEdge || endEdge;
			
			boolean rightDir = this.lastX < touchX;

			
			// Starting needs a rightward move while the pager is not idle; once startOverDistance
			// is positive it keeps tracking, clamped at 0. E.g. touchX 400, startX 340: distance
			// 60, translation 60/6 = 10.
			if ((startEdge && rightDir && this.scrollState != ViewPager.SCROLL_STATE_IDLE)
					|| this.startOverDistance > 0) {

				this.startOverDistance = (int) (touchX - startX);
				this.startOverDistance = this.startOverDistance < 0 ? 0
						: this.startOverDistance;
				this.setPagerOverDistance(this.startOverDistance/6);
		
			} else if ((endEdge && !rightDir && this.scrollState != ViewPager.SCROLL_STATE_IDLE)
					|| this.endOverDistance < 0) {
				// Mirror of the start case: leftward moves give negative distances, clamped at 0
				// from above.
				this.endOverDistance = (int) (touchX - startX);
				this.endOverDistance = this.endOverDistance > 0 ? 0
						: this.endOverDistance;
				this.setPagerOverDistance(this.endOverDistance/6);
			}
			this.lastX = touchX;

		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Either edge animates the translation back to 0 over 200 ms.
			if (this.startOverDistance > 0) {
				this.scroller.startScroll(0, 200);
			} else if (this.endOverDistance < 0) {
				this.scroller.startScroll(0, 200);
			}
		}

		return false;
	}
	
	//move the pager by the over-scroll distance
	final void setPagerOverDistance(float i) {
		ViewHelper.setTranslationX(this.customPager, i);
	}
	
	public ViewPager getView(){
		return this.customPager;
	}
	
	public void setOverScrollEnabled(boolean enabled){
		overScrollEnabled = enabled;
	}
	
	public void setScrollEnabled(boolean enabled){
		customPager.setSwipeEnabled(enabled);
	}

	public OverScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The scroller exists from construction on, so handleTouch can stop or start it on any
		// event.
		scroller = new ViewScroller(this);
	}
}
