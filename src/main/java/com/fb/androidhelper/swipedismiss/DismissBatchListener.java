/*
 * Finishes a batch of list-item dismissals when a collapse animation ends. Each end decrements the
 * owner's shared pendingAnimations count. Only when it reaches zero are all queued entries sorted
 * by descending position and reported to the callback in one array. Their views are then reset to
 * full alpha, zero offset and targetHeight before the queue is cleared.
 */
package com.fb.androidhelper.swipedismiss;

import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

import java.util.Collections;

class DismissBatchListener extends AnimatorListenerAdapter {

	final SwipeDismissListViewTouchListener owner;
    /**
     * Height written back to every queued view, not only the one this animator collapsed.
     */
    private final int targetHeight;

    DismissBatchListener(SwipeDismissListViewTouchListener owner, int targetHeight) {
		super();
		this.owner = owner;
		this.targetHeight = targetHeight;
	}

	@Override
    public void onAnimationEnd(Animator animation) {
    	--this.owner.pendingAnimations;
        if (this.owner.pendingAnimations == 0) {
            // No active animations, process all pending dismisses.
            // Sort by descending position
            Collections.sort(this.owner.pendingDismisses);

            int[] dismissPositions = new int[this.owner.pendingDismisses.size()];
            // Example: queued positions 2, 7, 4 sort to 7, 4, 2, so the callback can remove items
            // from the end first without shifting the indices still to be removed.
            for (int i = this.owner.pendingDismisses.size() - 1; i >= 0; i--) {
                dismissPositions[i] = this.owner.pendingDismisses.get(i).position;
            }
            this.owner.callback.onDismiss(this.owner.listView, dismissPositions);

            ViewGroup.LayoutParams lp;
            for (SwipeDismissListViewTouchListener.PendingDismissData pendingDismiss : this.owner.pendingDismisses) {
                // Reset view presentation
                ViewHelper.setAlpha(pendingDismiss.view, 1f);
                ViewHelper.setTranslationX(pendingDismiss.view, 0f);
                lp = pendingDismiss.view.getLayoutParams();
                lp.height = this.targetHeight;
                pendingDismiss.view.setLayoutParams(lp);
            }

            // Clearing lets the next batch start from an empty queue.
            this.owner.pendingDismisses.clear();
        }
    }

}
