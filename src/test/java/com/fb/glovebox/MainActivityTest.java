package com.fb.glovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;

import com.fb.glovebox.fragments.appsList;
import com.fb.glovebox.fragments.folders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** J1: the app opens on the apps list, home and the menu key toggle the menu, an entry swaps the page. */
	@Test
	public void opensOnAppsListAndMenuSwapsPages() {
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		assertEquals("Edge bar", a.getSupportActionBar().getTitle().toString());
		appsList page = (appsList) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals("Home", page.getListView().getAdapter().getItem(0));
		assertEquals(service.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());

		assertFalse(a.getSlidingMenu().isMenuShowing());
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(a.getSlidingMenu().isMenuShowing());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(a.getSlidingMenu().isMenuShowing());

		a.toggle();
		ListView menu = (ListView) a.getSlidingMenu().findViewById(R.id.menu_list);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof folders);
		assertFalse(a.getSlidingMenu().isMenuShowing());
	}
}
