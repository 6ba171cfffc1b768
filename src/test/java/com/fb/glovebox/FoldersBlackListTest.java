/*
 * Robolectric tests that drive the folders page and the blacklist page of mainActivity. setUp
 * registers two launcher apps and starts the activity. Each test opens a page by position, clicks
 * its add button or taps rows and picks options from the alert dialog, and runs the selApps
 * activity the page started by hand before returning its result. Each then checks rows through the
 * shared rows helper, the list contents and the "blacklistactive" preference. openPage must run
 * first, because it sets the page field that tapRow and listRow read.
 */
package com.fb.glovebox;

import static com.fb.glovebox.AppsListTest.choose;
import static com.fb.glovebox.AppsListTest.clickButton;
import static com.fb.glovebox.AppsListTest.launcher;
import static com.fb.glovebox.AppsListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.fb.glovebox.db.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoldersBlackListTest {

	/**
	 * main is the activity under test; page is the fragment found in content_frame by the last
	 * openPage, and is null until one runs.
	 */
	private mainActivity main;
	private ListFragment page;

	@Before
	public void setUp() {
		// Both apps are registered before the activity is built; the tests later choose them by
		// the titles "Mail" and "Clock".
		launcher(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, "com.example.mail", "Mail");
		launcher(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, "com.example.clock", "Clock");
		main = Robolectric.buildActivity(mainActivity.class).setup().get();
	}

	private void openPage(int position) {
		main.switchContent(position);
		// Idling lets the fragment transaction from switchContent run before findFragmentById
		// looks the fragment up.
		ShadowLooper.idleMainLooper();
		page = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Runs the selApps that the page started, toggling the named apps, and hands back its result. */
	private void pickApps(String... titles) {
		// Peeking does not consume the request; the same intent builds selApps and is then the key
		// for receiveResult.
		Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
		selApps sel = Robolectric.buildActivity(selApps.class, request).setup().get();
		for (String title : titles) choose(sel, title);
		sel.findViewById(R.id.sel_save).performClick();
		shadowOf(main).receiveResult(request, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private void tapRow(int position, int option) {
		ListView list = page.getListView();
		// getChildAt(position) takes the row's view directly, so the row must be on screen with
		// the first visible row at 0; position also serves as the id.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	/** Opens the folders page and names a new folder, which opens its app picker. */
	private void newFolder(String name) {
		openPage(1);
		page.getView().findViewById(R.id.apps_add).performClick();
		((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_title)).setText(name);
		clickButton(DialogInterface.BUTTON_POSITIVE);
	}

	private String listRow(int position) {
		ShadowLooper.idleMainLooper();
		ListView list = page.getListView();
		// The row view comes straight from the adapter, so the text is read without the ListView
		// laying out; idling first lets pending list updates land.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.activity_title)).getText().toString();
	}

	/** J4: a new folder is named and filled, its apps are replaced by an edit, and it is removed. */
	@Test
	public void createEditAndRemoveFolder() {
		newFolder("Work");
		pickApps("Mail");
		assertEquals(List.of("1|Work"), rows("SELECT _id, title FROM folders"));
		assertEquals(List.of("1|com.example.mail"), rows("SELECT folderID, package FROM folder_apps"));
		assertEquals("Work", listRow(0));

		// editing keeps the folder's bar entry; removing it takes the entry, and the later ones move up
		new DataBaseHelper(main).getWritableDatabase().execSQL("INSERT INTO apps (title, package, action, position) VALUES ('Work', '1', 7, 1), ('Mail', 'com.example.mail', 1, 2)");
		tapRow(0, 0);
		// The folder already holds Mail, so toggling Mail unchecks it and toggling Clock checks
		// it; folder_apps ends with only clock, as the next assertions check.
		pickApps("Mail", "Clock");
		assertEquals(List.of("Home|0", "Work|1", "Mail|2"), rows("SELECT title, position FROM apps ORDER BY position"));
		assertEquals(List.of("1|com.example.clock"), rows("SELECT folderID, package FROM folder_apps"));

		tapRow(0, 1);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(rows("SELECT _id FROM folders").isEmpty());
		assertTrue(rows("SELECT _id FROM folder_apps").isEmpty());
		assertEquals(0, page.getListView().getCount());
		// Removing the folder drops its entry at position 1, and Mail moves from position 2 up to
		// 1.
		assertEquals(List.of("Home|0", "Mail|1"), rows("SELECT title, position FROM apps ORDER BY position"));
	}

	/** A new folder is listed even when its app picker is left without choosing. */
	@Test
	public void newFolderIsListedWhenPickerIsLeft() {
		newFolder("Work");
		shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, page.getListView().getCount());
		assertEquals("Work", listRow(0));
	}

	/** J5: checked apps join the blacklist once, and removing the last one turns it off. */
	@Test
	public void addAndRemoveBlacklistedApps() {
		openPage(2);
		page.getView().findViewById(R.id.apps_add).performClick();
		pickApps("Mail");
		page.getView().findViewById(R.id.apps_add).performClick();
		pickApps("Mail", "Clock");
		assertEquals(List.of("Mail|com.example.mail", "Clock|com.example.clock"), rows("SELECT title, package FROM blacklist ORDER BY _id"));
		assertEquals("Clock", listRow(1));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("blacklistactive", false));

		tapRow(0, 0);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		// Row 0 is tapped again because the first removal moved Clock up from row 1 to row 0.
		tapRow(0, 0);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(rows("SELECT _id FROM blacklist").isEmpty());
		// The default of true means the check passes only if the key is stored as false, not
		// merely absent.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("blacklistactive", true));
	}
}
