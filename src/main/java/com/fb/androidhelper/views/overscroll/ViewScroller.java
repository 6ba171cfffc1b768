/*
 * Animates the pager's translationX back toward a target with a Scroller, stepping by reposting
 * itself on the owner view until the scroll finishes. The Scroller's Y axis carries the horizontal
 * distance, and when it is done the client listener is told SCROLL_STATE_IDLE.
 */
package com.fb.androidhelper.views.overscroll;

import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import com.nineoldandroids.view.ViewHelper;

class ViewScroller implements Runnable{
	OverScrollViewPager owner;
	private Scroller scroller;
	private float startOffset;

	ViewScroller(OverScrollViewPager owner) {
		this.owner = owner;
		scroller = new Scroller(owner.getContext());
	}
	
	public void stopScrolling() {
		if (!this.scroller.isFinished()) {
			this.scroller.forceFinished(true);
			// Only an unfinished animation snaps the pager back to 0; an idle scroller leaves the
			// translation alone.
			this.owner.setPagerOverDistance(0);
		}

	}

	public void startScroll(int offset, int duration){		
		this.startOffset = ViewHelper.getTranslationX(this.owner.customPager);
		
		// E.g. translation 10 and target 0: d is -10, so currY runs from 0 to -10 and run() sets
		// 10 + currY.
		int d = (int) (offset - this.startOffset);

		this.scroller.startScroll(0, 0, 0, d, duration);
		this.owner.post(this);
	}
	

	@Override
	public void run() {
		if (this.scroller.isFinished()) {
			if (this.owner.customPager.pageChangeListener != null) {
				this.owner.customPager.pageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			}
		} else {
			this.scroller.computeScrollOffset();
			int currY = this.scroller.getCurrY();
			int add = (int) (this.startOffset + currY);
			this.owner.setPagerOverDistance(add);
			
			this.owner.post(this);
		}
	
	}
}
