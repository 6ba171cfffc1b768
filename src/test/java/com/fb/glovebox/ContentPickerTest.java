/*
 * Robolectric tests of ContentPickerActivity, which takes an int array of picker actions in
 * "action" and the items already chosen in "currentItemsArray". open registers Mail, passes it as
 * the only current item and idles the main looper for 250 ms so each tab's list can load. The
 * tests cover tab count and titles, the checked state of current items, returning a tapped app as
 * "appinfo", cancelling by back or by a touch outside, and keeping row counts when a tab's view is
 * rebuilt.
 */
package com.fb.glovebox;

import static com.fb.glovebox.AppsListTest.launcher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fb.androidhelper.miscellaneous.ItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContentPickerTest {

	private ContentPickerActivity open(int... actions) {
		launcher(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, "com.example.mail", "Mail");
		ItemInfo current = new ItemInfo();
		current.type = ItemInfo.TYPE_APP;
		current.packageName = "com.example.mail";
		current.className = "com.example.mail.Main";
		ArrayList<ItemInfo> currentItems = new ArrayList<ItemInfo>();
		currentItems.add(current);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContentPickerActivity.class)
				.putExtra("action", actions).putParcelableArrayListExtra("currentItemsArray", currentItems);
		ContentPickerActivity a = Robolectric.buildActivity(ContentPickerActivity.class, i).setup().get();
		// Idles for 250 ms of looper time, so work posted with a shorter delay runs before the
		// test reads the lists.
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		return a;
	}

	/** J14: one tab per action, titled; a tap on an app returns it. */
	@Test
	public void tabsAndPickedItemIsReturned() {
		ContentPickerActivity a = open(1, 2);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Action 1 is titled add_app and action 2 add_shortcut.
		assertEquals(a.getString(R.string.add_app), pager.getAdapter().getPageTitle(0));
		assertEquals(a.getString(R.string.add_shortcut), pager.getAdapter().getPageTitle(1));

		// The first fragment is the apps tab; Mail's row is found by label rather than assumed at
		// a fixed position.
		ListView apps = (ListView) a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
		int mail = -1;
		for (int i = 0; i < apps.getCount(); i++) if ("Mail".equals(((ItemInfo) apps.getItemAtPosition(i)).label)) mail = i;
		// Mail is checked because it was passed as a current item.
		assertTrue(((CheckBox) apps.getChildAt(mail).findViewById(R.id.checkApp)).isChecked());
		apps.performItemClick(apps.getChildAt(mail), mail, mail);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The tapped ItemInfo comes back in the appinfo extra with its class name.
		ItemInfo picked = shadowOf(a).getResultIntent().getParcelableExtra("appinfo");
		assertEquals("com.example.mail.Main", picked.className);
	}

	@Test
	public void backOrTouchOutsideCancels() {
		ContentPickerActivity a = open(1, 2);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		a = open(1, 2);
		// A touch at 5,5 on layoutContent is treated as outside the picker and finishes the
		// activity.
		a.findViewById(R.id.layoutContent).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(a.isFinishing());
	}

	/** A tab's view is rebuilt when it comes back into the pager's range; its rows are not doubled. */
	@Test
	public void revisitedTabKeepsItsRows() {
		// With three tabs, moving to tab 2 takes tab 0 beyond the pager's range, so its view is
		// destroyed and built again on return.
		ContentPickerActivity a = open(1, 2, 7);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		int rows = ((ListFragment) a.getSupportFragmentManager().getFragments().get(0)).getListAdapter().getCount();
		pager.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		pager.setCurrentItem(0, false);
		ShadowLooper.idleMainLooper();
		assertEquals(rows, ((ListFragment) a.getSupportFragmentManager().getFragments().get(0)).getListAdapter().getCount());
	}

	@Test
	public void noExtrasFinishesAtOnce() {
		// Without any extras the activity finishes during create.
		assertTrue(Robolectric.buildActivity(ContentPickerActivity.class).create().get().isFinishing());
	}
}
