package com.fb.androidhelper.tintstatusbar;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fb.androidhelper.shortcut.Content;

/**
 * An action-bar screen whose status bar is translucent from API 19 on; applyTopPadding keeps a
 * view clear of it.
 */
public class StatusActionBarActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/** Pads the view by the status bar's height. */
	public void applyTopPadding(int viewId) {
		View view = findViewById(viewId);
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + Content.getStatusBarHeight(this), view.getPaddingRight(),
				view.getPaddingBottom());
	}
}
