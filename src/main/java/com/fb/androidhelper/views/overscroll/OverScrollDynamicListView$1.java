package com.fb.androidhelper.views.overscroll;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

/**
 * Adds a short bounce when a fling comes to rest at either end of the list.
 */
class OverScrollDynamicListView$1 implements AbsListView.OnScrollListener {
    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
        // Only a fling that ends at rest triggers the bounce; a touch scroll that stops does not.
        if (overScroll.scrollState == SCROLL_STATE_FLING && newState == SCROLL_STATE_IDLE) {
            if (overScroll.isAtTop()) {
                // Moves 1% of the list's own height for 90 ms, then the second step moves it back.
                TranslateAnimation vtaTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, +0.01f);
                vtaTop.setDuration(90);
                vtaTop.setInterpolator(overScroll.getContext(), android.R.anim.decelerate_interpolator);
                vtaTop.setFillAfter(false);
                TranslateAnimation vtaBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.01f);
                // Starts when the first step ends, so the two steps play in sequence inside the
                // set.
                vtaBottom.setStartOffset(90);
                vtaBottom.setDuration(140);
                vtaBottom.setInterpolator(overScroll.getContext(), android.R.anim.decelerate_interpolator);
                vtaBottom.setFillAfter(false);
                // false lets each step keep its own interpolator instead of a shared one.
                AnimationSet vta = new AnimationSet(false);
                vta.addAnimation(vtaTop);
                vta.addAnimation(vtaBottom);
                overScroll.listView.startAnimation(vta);
            }
            else if (overScroll.isAtBottom()) {
                // Mirror of the top bounce: up first, then back down.
                TranslateAnimation vtaTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.01f);
                vtaTop.setDuration(90);
                vtaTop.setInterpolator(overScroll.getContext(), android.R.anim.decelerate_interpolator);
                vtaTop.setFillAfter(false);
                TranslateAnimation vtaBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, +0.01f);
                vtaBottom.setStartOffset(90);
                vtaBottom.setDuration(140);
                vtaBottom.setInterpolator(overScroll.getContext(), android.R.anim.decelerate_interpolator);
                vtaBottom.setFillAfter(false);
                AnimationSet vta = new AnimationSet(false);
                vta.addAnimation(vtaTop);
                vta.addAnimation(vtaBottom);
                overScroll.listView.startAnimation(vta);
            }
        }

        // 3 marks a fling that started while the over scroll animation was still running
        overScroll.scrollState = newState == SCROLL_STATE_FLING && overScroll.scroller.isScrolling() ? 3 : newState;

    }

    OverScrollDynamicListView overScroll;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // OverScroll
        overScroll.scrollOffset = overScroll.getScroll();

        if (overScroll.overScrollListener != null) {
            overScroll.overScrollListener.onScroll(overScroll.scrollOffset, overScroll.topPadding + overScroll.extraOffset, overScroll.bottomPadding + overScroll.extraOffset);
        }

    }
}
