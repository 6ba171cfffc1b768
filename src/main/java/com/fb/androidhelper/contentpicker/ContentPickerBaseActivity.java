/*
 * Hosts a dimmed, title-less picker window whose pages come from subclasses through getPageCount,
 * createFragment and getPageTitle. onCreate shows only the loading layout and posts delayedShow on
 * the pager. After 250 ms that runnable builds the pager adapter, attaches the title indicator,
 * slides the content in and hides the loader. Touching the outer layout or pressing back finishes
 * the activity with a slide-down transition.
 */
package com.fb.androidhelper.contentpicker;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.fb.androidhelper.R;
import com.fb.androidhelper.miscellaneous.MiscManager;
import com.viewpagerindicator.TitlePageIndicator;

public abstract class ContentPickerBaseActivity extends FragmentActivity
{
	Context appContext;
	ViewPager pager;
	TitlePageIndicator indicator;
	PagerAdapter pagerAdapter;
	LinearLayout contentLayout;
	LinearLayout loadingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView and even super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The attributes object is changed in place, and the addFlags call below pushes it back to
        // the window, turning on the dim at 0.4.
        lp.dimAmount = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		super.onCreate(savedInstanceState);		
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		setContentView(R.layout.content_picker_helper_activity);
		appContext = getApplicationContext();

		// Any touch on the outer layout counts as back; returning false leaves the event
		// unconsumed.
		findViewById(R.id.layoutContent).setOnTouchListener(
				new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						onBackPressed();
						return false;
					}
				});

		contentLayout = (LinearLayout) findViewById(R.id.layout);
		// The content stays hidden until delayedShow runs, so only the loading layout shows at
		// first.
		contentLayout.setVisibility(View.GONE);

		loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);

		indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		// The runnable posted on the pager runs on the UI thread, which makes the view changes
		// inside it allowed.
		pager = (ViewPager) findViewById(R.id.pager);
		// show content after 250ms
		pager.postDelayed(delayedShow, 250);

		// on API 19+, add extra bottom padding to the loading view
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// This gives 8 dp on every side, with the bottom growing to 8 + 30 = 38 dp.
			int padding = MiscManager.dpToPixels(8, appContext);
			loadingLayout.setPadding(padding, padding, padding, MiscManager.dpToPixels(30, appContext) + padding);
		}
	}

	private Runnable delayedShow = new Runnable()
	{
		@Override
		public void run()
		{
			// A picker closed or refused (no arguments) before the delay builds no pages.
			if(isFinishing()) return;
			// Pages exist only from here on, so a subclass's createFragment is first called after
			// the delay.
			pagerAdapter = new ScreenSlidePagerAdapter(
					ContentPickerBaseActivity.this, getSupportFragmentManager());
			pager.setAdapter(pagerAdapter);
			indicator.setViewPager(pager);

			Animation an = AnimationUtils.loadAnimation(appContext,
					R.anim.slide_up);
			// This overrides whatever duration the animation resource declares, matching the 250
			// ms delay.
			an.setDuration(250);
			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.startAnimation(an);
			loadingLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Every method forwards to the activity's abstract hooks; FragmentPagerAdapter keeps the
	 * fragments it made in the fragment manager, so getItem is not called again for a position
	 * whose fragment it already holds.
	 */
	class ScreenSlidePagerAdapter extends FragmentPagerAdapter
	{
		final ContentPickerBaseActivity activity;

		public ScreenSlidePagerAdapter(final ContentPickerBaseActivity act,
				FragmentManager fm)
		{
			super(fm);
			activity = act;
		}

		@Override
		public int getCount()
		{
			return activity.getPageCount();
		}

		@Override
		public Fragment getItem(int position)
		{
			return activity.createFragment(position);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return activity.getPageTitle(position);
		}
	}

	@Override
	public void onBackPressed()
	{
		// After the default back handling, finish and the transition override make sure the picker
		// closes with the slide-down animation instead of the default one.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
	}

	public abstract int getPageCount();

	public abstract Fragment createFragment(int position);

	public abstract String getPageTitle(int position);
}
