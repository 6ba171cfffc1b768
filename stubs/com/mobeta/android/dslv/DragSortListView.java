/*
 * Stand-in for drag-sort-listview (not served by any package registry): a ListView whose rows are
 * reordered by a DragSortController; a finished drag is handed to the DropListener as drop(from, to).
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	/** Draws the row being dragged; DragSortController is the one this app uses. */
	public interface FloatViewManager {
	}

	private DropListener mDropListener;
	private FloatViewManager mFloatViewManager;
	private boolean mDragEnabled = true;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		// Stored only; the library draws the dragged row through this manager.
		mFloatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	/** Ends a drag: the row taken at "from" is dropped at "to". */
	void drop(int from, int to) {
		if (mDropListener != null) mDropListener.drop(from, to);
	}
}
