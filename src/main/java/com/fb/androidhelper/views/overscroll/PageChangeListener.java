package com.fb.androidhelper.views.overscroll;

import android.support.v4.view.cm;

class PageChangeListener implements cm {
	CustomViewPager pager;
	
	@Override
	public void a(int position) {
		if (pager.pageChangeListener != null) {
			pager.pageChangeListener.a(position);
		}
	}

	@Override
	public void a(int position, float positionOffset,
			int positionOffsetPixels) {
		// Keeps the owner's page and offset current; the over-scroll edge tests depend on these
		// values.
		pager.owner.currentPage = position;
		pager.owner.positionOffset = positionOffset;
		
		if (pager.pageChangeListener != null) {
			pager.pageChangeListener.a(pager.owner.currentPage,
					pager.owner.positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void b(int state) {
		// The owner needs the state to tell a real drag from an idle pager.
		pager.owner.scrollState = state;
		if (pager.pageChangeListener != null) {
			pager.pageChangeListener.b(state);

		}
	}

}
