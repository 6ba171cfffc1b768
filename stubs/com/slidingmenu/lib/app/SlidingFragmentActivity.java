/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served by any package
 * registry), on ActionBarSherlock: it wraps the activity's content in a SlidingMenu whose behind
 * view is set with setBehindContentView.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBar = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// With the action bar sliding, the whole decor slides; else only the content below the bar.
		ViewGroup parent = mSlidingActionBar ? (ViewGroup) getWindow().getDecorView()
				: (ViewGroup) findViewById(android.R.id.content);
		// Unlike the library, this never throws when no behind view was set.
		View content = parent.getChildAt(0);
		parent.removeView(content);
		if (content.getBackground() == null) content.setBackgroundColor(0xff000000);
		mSlidingMenu.setContent(content);
		parent.addView(mSlidingMenu);
	}

	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void setSlidingActionBarEnabled(boolean slidingActionBar) {
		mSlidingActionBar = slidingActionBar;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}
}
