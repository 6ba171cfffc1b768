package com.fb.androidhelper.tintstatusbar;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fb.androidhelper.shortcut.Content;

/**
 * An action-bar screen whose status bar is translucent from API 19 on; applyTopPadding keeps a
 * view clear of it and of the action bar.
 */
public class StatusActionBarActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This flag exists only from API 19 (KITKAT), so older releases keep an opaque status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/** Pads the view by the heights of the status bar and the action bar, which lie over it. */
	public void applyTopPadding(int viewId) {
		View view = findViewById(viewId);
		TypedValue actionBarSize = new TypedValue();
		// With resolveRefs true the attribute resolves to the dimension itself, which
		// complexToDimensionPixelSize turns into pixels for this display.
		getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true);
		int actionBar = TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics());
		// This adds to the current top padding, so calling it twice on one view pads it twice.
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + Content.getStatusBarHeight(this) + actionBar, view.getPaddingRight(),
				view.getPaddingBottom());
	}
}
