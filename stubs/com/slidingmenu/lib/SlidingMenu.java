/*
 * Stand-in for the SlidingMenu library (not served by any package registry): a small working
 * replacement with only the members this app calls. The behind view (the menu) lies under the
 * content; showing the menu slides the content to the right, leaving the behind offset of it on
 * screen, and a drag that starts at the left margin opens it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mContent;
	private View mBehind;
	private boolean mShowing;
	private int mShadowWidth;
	private Drawable mShadow;
	private int mBehindOffset;
	private float mFadeDegree;
	private float mScrollScale;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private float mDownX = -1;

	public SlidingMenu(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void setMenu(View behind) {
		if (mBehind != null) removeView(mBehind);
		mBehind = behind;
		addView(behind, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(mShowing ? VISIBLE : INVISIBLE);
	}

	public void setContent(View content) {
		if (mContent != null) removeView(mContent);
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		setShowing(true);
	}

	public void showContent() {
		setShowing(false);
	}

	public void toggle() {
		setShowing(!mShowing);
	}

	/**
	 * Jumps at once, where the library scrolls there with an animation.
	 */
	private void setShowing(boolean showing) {
		mShowing = showing;
		if (mBehind != null) {
			mBehind.setVisibility(showing ? VISIBLE : INVISIBLE);
			// The behind view fades in from mFadeDegree and lags by mScrollScale as the content slides.
			mBehind.setAlpha(showing ? 1f : 1f - mFadeDegree);
			mBehind.setTranslationX(showing ? 0 : -getSlideWidth() * mScrollScale);
		}
		if (mContent != null) mContent.setTranslationX(showing ? getSlideWidth() : 0);
		invalidate();
	}

	private int getSlideWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setShowing(mShowing);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowing && mShadow != null && mContent != null) {
			int left = (int) mContent.getTranslationX();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Closed, a drag may start at the left margin (or anywhere in full-screen mode); open,
			// a touch on the visible content closes the menu.
			boolean canDrag = mShowing ? ev.getX() >= getSlideWidth()
					: mTouchMode == TOUCHMODE_FULLSCREEN || ev.getX() <= mShadowWidth * 2;
			mDownX = canDrag ? ev.getX() : -1;
		}
		// Drag slop here is the shadow width and the margin twice it; the library uses the system
		// touch slop and a margin threshold.
		return mDownX >= 0 && ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > mShadowWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDownX < 0) return false;
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			float dx = ev.getX() - mDownX;
			if (!mShowing && dx > mShadowWidth) showMenu();
			else if (mShowing && (dx < -mShadowWidth || Math.abs(dx) <= mShadowWidth)) showContent();
			mDownX = -1;
		}
		return true;
	}
}
