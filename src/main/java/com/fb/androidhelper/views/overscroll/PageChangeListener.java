/*
 * Relays ViewPager page callbacks: it copies position, offset and scroll state into the owner
 * OverScrollViewPager's fields that drive edge detection, then forwards each callback to the
 * listener stored on the CustomViewPager, if one is set.
 */
package com.fb.androidhelper.views.overscroll;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	CustomViewPager pager;
	
	@Override
	public void onPageSelected(int position) {
		// Selection is only forwarded; currentPage is tracked from onPageScrolled instead.
		if (pager.pageChangeListener != null) {
			pager.pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		pager.owner.currentPage = position;
		pager.owner.positionOffset = positionOffset;
		
		if (pager.pageChangeListener != null) {
			pager.pageChangeListener.onPageScrolled(pager.owner.currentPage,
					pager.owner.positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		pager.owner.scrollState = state;
		if (pager.pageChangeListener != null) {
			pager.pageChangeListener.onPageScrollStateChanged(state);

		}
	}

}
