/*
 * Base class for screens built on a sliding menu: it places the menu layout behind the content and
 * styles the shadow, offset and touch behaviour. It also sets up the action bar with the app icon,
 * title and an up affordance. Both the action bar's home item and the hardware menu key open and
 * close the menu through toggle(). Subclasses pass a title resource to the constructor, and
 * onCreate applies it.
 */
package com.fb.glovebox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class baseActivity extends SlidingFragmentActivity {
	
	private int mTitleRes;
	protected Fragment mFrag;

	/**
	 * Subclasses call this with their title resource, which onCreate passes to setTitle.
	 */
	public baseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);	//Copy title from Activity where it's inherit
		
		// set the Behind View
		View menuView = getLayoutInflater().inflate(R.layout.menu, null, false);
		setBehindContentView(menuView);
		
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow_left);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// A behind scroll scale of 0 keeps the menu still while the content slides, and margin
		// touch mode opens it only by swiping from the screen edge.
		sm.setBehindScrollScale(0.0f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		//Setup ActionBar
		setSlidingActionBarEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar));
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.glovebox));
		getSupportActionBar().setTitle(getString(R.string.app_name));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home/up item toggles the menu and the event counts as handled; every other item
			// goes to the superclass.
			toggle();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the menu, and the event is still passed to the superclass.
			toggle();
		}
		return super.onKeyDown(keyCode, event);
	}
}
