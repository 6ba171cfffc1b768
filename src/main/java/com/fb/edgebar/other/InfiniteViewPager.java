/*
 * Shifts page positions so a ViewPager can start far from position 0 and be paged in both
 * directions. When the adapter is an InfinitePagerAdapter, every requested item is offset by 100
 * times its real count, and getCurrentItem maps the raw position back with a modulo. For example,
 * with a real count of 5 and an adapter count above 7, setCurrentItem(7) moves to 507 and
 * getCurrentItem then returns 2.
 */
package com.fb.edgebar.other;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Places a new adapter at logical item 0, which is the offset position when the adapter is
        // an InfinitePagerAdapter.
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        // All item changes go through setCurrentItem(int, boolean) without smooth scrolling.
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // An empty adapter gets no offset or modulo, which also avoids a modulo by zero.
        if (getAdapter().getCount() == 0) {
            super.setCurrentItem(item, smoothScroll);
        } else {
            super.setCurrentItem(getOffsetAmount() + (item % getAdapter().getCount()), smoothScroll);
        }
    }

    @Override
    public int getCurrentItem() {
        if (getAdapter().getCount() == 0) {
            return super.getCurrentItem();
        } else {
            // Any other adapter type gets its raw position back.
            return getAdapter() instanceof InfinitePagerAdapter
                    ? super.getCurrentItem() % ((InfinitePagerAdapter) getAdapter()).getRealCount()
                    : super.getCurrentItem();
        }
    }

    /**
     * Raw pager position including the offset, e.g. 507 where getCurrentItem gives 2.
     */
    public int getCurrentItemInfinite() {
        return super.getCurrentItem();
    }

    private int getOffsetAmount() {
        // Adapters other than InfinitePagerAdapter get no offset, so for them positions only wrap
        // modulo the count.
        if (getAdapter().getCount() == 0 || !(getAdapter() instanceof InfinitePagerAdapter)) {
            return 0;
        }

        return ((InfinitePagerAdapter) getAdapter()).getRealCount() * 100;
    }
}
