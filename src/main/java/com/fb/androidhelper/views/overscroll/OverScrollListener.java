/*
 * Callback receiving scroll offsets with paddings, and over-scroll distances.
 */
package com.fb.androidhelper.views.overscroll;

public interface OverScrollListener
{
    void onScroll(int scroll, int paddingTop, int paddingBottom);
    void onOverScroll(int overScroll);

}
