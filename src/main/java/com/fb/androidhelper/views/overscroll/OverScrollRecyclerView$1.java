package com.fb.androidhelper.views.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Forwards scroll events to the user listener, updates scroll position, and plays the end bounce
 * when settling stops.
 */
class OverScrollRecyclerView$1 extends RecyclerView.OnScrollListener
{
    OverScrollRecyclerView recyclerOwner;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The user listener is called first, before bounce handling and position update.
        if(recyclerOwner.scrollListener != null)
        {
            recyclerOwner.scrollListener.onScrolled(recyclerView, dx, dy);
        }

        // Scroll position is recomputed here, which also fills the item-height cache used by
        // getScroll.
        recyclerOwner.currentScroll = recyclerOwner.getScroll();
        if(recyclerOwner.listener != null) recyclerOwner.listener.onScroll(recyclerOwner.currentScroll, recyclerOwner.recyclerView.getPaddingTop(), recyclerOwner.recyclerView.getPaddingBottom());
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if(recyclerOwner.scrollListener != null)
        {
            recyclerOwner.scrollListener.onScrollStateChanged(recyclerView, newState);
        }

        // Only settling to idle bounces; state 3, set while the return animation ran, is skipped.
        if (recyclerOwner.scrollState == RecyclerView.SCROLL_STATE_SETTLING &&
                newState == RecyclerView.SCROLL_STATE_IDLE)
        {
            if(recyclerOwner.isAtTop())
            {
                AnimationSet anim = new AnimationSet(false);

                // Bounce at the top: 1% of the view height down for 90 ms, then back.
                TranslateAnimation up = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF,  0f,
                        Animation.RELATIVE_TO_SELF,  0.01f
                );
                up.setDuration(90);
                up.setInterpolator(recyclerOwner.getContext(), android.R.anim.decelerate_interpolator);
                up.setFillAfter(false);

                TranslateAnimation down = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF,  0f,
                        Animation.RELATIVE_TO_SELF, - 0.01f
                );
                // Begins when the first part ends and returns over 140 ms without keeping any
                // offset.
                down.setStartOffset(90);
                down.setDuration(140);
                down.setInterpolator(recyclerOwner.getContext(), android.R.anim.decelerate_interpolator);
                down.setFillAfter(false);

                anim.addAnimation(up);
                anim.addAnimation(down);
                recyclerOwner.recyclerView.startAnimation(anim);
            }
            else if(recyclerOwner.isAtBottom())
            {
                AnimationSet anim = new AnimationSet(false);

                // Bottom bounce is mirrored, first moving up.
                TranslateAnimation up = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF,  0f,
                        Animation.RELATIVE_TO_SELF,  - 0.01f
                );
                up.setDuration(90);
                up.setInterpolator(recyclerOwner.getContext(), android.R.anim.decelerate_interpolator);
                up.setFillAfter(false);

                TranslateAnimation down = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF,  0f,
                        Animation.RELATIVE_TO_SELF, 0.01f
                );
                down.setStartOffset(90);
                down.setDuration(140);
                down.setInterpolator(recyclerOwner.getContext(), android.R.anim.decelerate_interpolator);
                down.setFillAfter(false);

                anim.addAnimation(up);
                anim.addAnimation(down);
                recyclerOwner.recyclerView.startAnimation(anim);
            }
        }

        // 3 marks settling that started while the over-scroll was still animating back
        recyclerOwner.scrollState = newState == RecyclerView.SCROLL_STATE_SETTLING &&
                recyclerOwner.scroller.isScrolling()
                ? 3
                : newState;
    }
}
