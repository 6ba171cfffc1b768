/*
 * Stand-in for drag-sort-listview's DragSortController (not served by any package registry): a
 * touch listener that starts a drag when a row is pressed on its drag handle, moves the row with
 * the finger, and on release drops it at the row under the finger.
 */
package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	private DragSortListView mListView;
	private int mDragHandleId;
	private boolean mRemoveEnabled;
	private boolean mSortEnabled = true;
	private int mDragInitMode;
	private int mRemoveMode;
	private int mFrom = AdapterView.INVALID_POSITION;
	private View mDragged;
	private float mDownY;

	public DragSortController(DragSortListView dslv) {
		mListView = dslv;
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	/**
	 * Ignored: rows are never removed here, unlike the library's fling or click removal.
	 */
	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	/**
	 * Ignored: a drag always starts on press, unlike the library's ON_DOWN, ON_DRAG and
	 * ON_LONG_PRESS modes.
	 */
	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		mRemoveMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFrom = mSortEnabled && mListView.isDragEnabled() ? handlePosition(x, y) : AdapterView.INVALID_POSITION;
			if (mFrom == AdapterView.INVALID_POSITION) return false;
			mDragged = mListView.getChildAt(mFrom - mListView.getFirstVisiblePosition());
			mDownY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mFrom == AdapterView.INVALID_POSITION) return false;
			mDragged.setTranslationY(y - mDownY);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mFrom == AdapterView.INVALID_POSITION) return false;
			mDragged.setTranslationY(0);
			int from = mFrom;
			mFrom = AdapterView.INVALID_POSITION;
			if (ev.getAction() == MotionEvent.ACTION_UP) mListView.drop(from, targetPosition(y));
			return true;
		}
		return false;
	}

	/** The row whose drag handle lies under the point, or INVALID_POSITION. */
	private int handlePosition(int x, int y) {
		int pos = mListView.pointToPosition(x, y);
		if (pos == AdapterView.INVALID_POSITION) return pos;
		View row = mListView.getChildAt(pos - mListView.getFirstVisiblePosition());
		View handle = row.findViewById(mDragHandleId);
		if (handle == null) return AdapterView.INVALID_POSITION;
		Rect r = new Rect();
		handle.getHitRect(r);
		for (View p = (View) handle.getParent(); p != row; p = (View) p.getParent()) r.offset(p.getLeft(), p.getTop());
		r.offset(row.getLeft(), row.getTop());
		return r.contains(x, y) ? pos : AdapterView.INVALID_POSITION;
	}

	/** The row under the finger; above the first row is 0, below the last is the last. */
	private int targetPosition(int y) {
		int pos = mListView.pointToPosition(mListView.getWidth() / 2, y);
		if (pos != AdapterView.INVALID_POSITION) return pos;
		return y < 0 ? 0 : mListView.getCount() - 1;
	}
}
