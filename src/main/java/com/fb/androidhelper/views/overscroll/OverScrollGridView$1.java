package com.fb.androidhelper.views.overscroll;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

/**
 * Plays a small bounce when a fling comes to rest at either end, and reports scroll position to
 * the listener.
 */
class OverScrollGridView$1 implements AbsListView.OnScrollListener
{
    OverScrollGridView gridView;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Only a transition from fling to idle bounces; state 3 never matches, so flings begun
        // during the return animation do not bounce.
        if (gridView.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING &&
                scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            if(gridView.isAtTop())
            {
                AnimationSet anim = new AnimationSet(false);

                // The Y shift is 1% of the grid's own height, moving down over 90 ms.
                TranslateAnimation up = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF,  0f,
                        Animation.RELATIVE_TO_SELF,  0.01f
                );
                up.setDuration(90);
                up.setInterpolator(gridView.getContext(), android.R.anim.decelerate_interpolator);
                up.setFillAfter(false);

                TranslateAnimation down = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF,  0f,
                        Animation.RELATIVE_TO_SELF, - 0.01f
                );
                // Starts as the first part ends, returning by the same 1% over 140 ms; fill-after
                // is off so no offset remains.
                down.setStartOffset(90);
                down.setDuration(140);
                down.setInterpolator(gridView.getContext(), android.R.anim.decelerate_interpolator);
                down.setFillAfter(false);

                anim.addAnimation(up);
                anim.addAnimation(down);
                gridView.gridView.startAnimation(anim);
            }
            else if(gridView.isAtBottom())
            {
                AnimationSet anim = new AnimationSet(false);

                // At the bottom the bounce is mirrored: first up, then back down.
                TranslateAnimation up = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF,  0f,
                        Animation.RELATIVE_TO_SELF,  - 0.01f
                );
                up.setDuration(90);
                up.setInterpolator(gridView.getContext(), android.R.anim.decelerate_interpolator);
                up.setFillAfter(false);

                TranslateAnimation down = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF,  0f,
                        Animation.RELATIVE_TO_SELF, 0.01f
                );
                down.setStartOffset(90);
                down.setDuration(140);
                down.setInterpolator(gridView.getContext(), android.R.anim.decelerate_interpolator);
                down.setFillAfter(false);

                anim.addAnimation(up);
                anim.addAnimation(down);
                gridView.gridView.startAnimation(anim);
            }
        }

        // 3 marks a fling that started while the over-scroll was still animating back
        gridView.scrollState = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING &&
                gridView.scroller.isScrolling()
                ? 3
                : scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recomputed on every scroll callback so the listener always gets the current estimate
        // together with the padding.
        gridView.currentScroll = gridView.getScroll();
        if(gridView.listener != null) gridView.listener.onScroll(gridView.currentScroll, gridView.paddingTop, gridView.paddingBottom);
    }
}
