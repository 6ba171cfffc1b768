/*
 * Robolectric tests of the apps page, the appsList fragment that mainActivity shows first,
 * checking that entries added through pickers and dialogs, or moved by dragging, reach both the
 * list view and the apps table. Helpers register launcher activities, read table rows as
 * pipe-joined strings, tap Add and one of its dialog entries, and hand a picker activity's result
 * back to mainActivity. Data is seeded before open, because the page reads the table and the
 * package manager when it is built; a Home row at position 0 is there before any insert.
 */
package com.fb.glovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fb.glovebox.db.DataBaseHelper;
import com.fb.glovebox.fragments.appsList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsListTest {

	/**
	 * Both fields are set by open; page is the fragment in content_frame.
	 */
	private mainActivity main;
	private appsList page;

	@Before
	public void setUp() {
		// Mail and Clock are registered before any test opens the page, so the app picker has two
		// entries to list.
		launcher(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, "com.example.mail", "Mail");
		launcher(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, "com.example.clock", "Clock");
	}

	private void open() {
		main = Robolectric.buildActivity(mainActivity.class).setup().get();
		page = (appsList) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Adds a resolve entry for the action and category whose activity is packageName + ".Main" and
	 * whose label is used as given; it is static so other test classes can reuse it.
	 */
	static void launcher(String action, String category, String packageName, String label) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = packageName;
		ri.activityInfo.name = packageName + ".Main";
		ri.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(action).addCategory(category), ri);
	}

	/**
	 * Joins each row's columns with "|" on a fresh helper; a null column would be appended as the
	 * text null, so "Home||-1" means Home's package is stored as an empty string.
	 */
	static List<String> rows(String sql) {
		List<String> rows = new ArrayList<String>();
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		Cursor c = db.getReadableDatabase().rawQuery(sql, null);
		while (c.moveToNext()) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) b.append(i == 0 ? "" : "|").append(c.getString(i));
			rows.add(b.toString());
		}
		c.close();
		db.close();
		return rows;
	}

	private List<String> apps() {
		return rows("SELECT title, package, action FROM apps ORDER BY position");
	}

	/**
	 * Idles the main looper first so pending list updates are applied, then returns each adapter
	 * item as a string.
	 */
	private List<String> listRows() {
		ShadowLooper.idleMainLooper();
		ListView list = page.getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) titles.add((String) list.getItemAtPosition(i));
		return titles;
	}

	/** Taps Add and picks entry "which" of the add dialog; returns the picker intent started. */
	private Intent add(int which) {
		page.getView().findViewById(R.id.apps_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		// Peeking leaves the request in the shadow's list; deliver later hands the same intent
		// back through receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	/** Checks (or picks) the row of selApps with that title. */
	static void choose(selApps sel, String title) {
		ListView choices = (ListView) sel.findViewById(android.R.id.list);
		for (int i = 0; i < choices.getCount(); i++) {
			if (title.equals(choices.getItemAtPosition(i))) choices.performItemClick(choices.getChildAt(i), i, i);
		}
	}

	static void clickButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Passes the picker's own result code and intent to mainActivity as if the picker had
	 * returned, then idles so the page refreshes.
	 */
	private void deliver(Intent request, Activity picker) {
		shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private selApps picker(Intent request) {
		return Robolectric.buildActivity(selApps.class, request).setup().get();
	}

	/** J3: apps checked in selApps are added once; the list and the table follow. */
	@Test
	public void addAppsThroughPickerSkippingDuplicates() {
		open();
		Intent request = add(0);
		selApps sel = picker(request);
		// Clock is listed before Mail even though it was registered after it, as alphabetical
		// order would give.
		assertEquals("Clock", ((ListView) sel.findViewById(android.R.id.list)).getItemAtPosition(0));
		choose(sel, "Mail");
		sel.findViewById(R.id.sel_save).performClick();
		deliver(request, sel);
		// Mail is stored after Home with action 1, while Home's action is -1.
		assertEquals(List.of("Home||-1", "Mail|com.example.mail|1"), apps());
		assertEquals(List.of("Home", "Mail"), listRows());

		request = add(0);
		sel = picker(request);
		// The second pick checks both apps again; Mail is already in the table, so only Clock is
		// added and Mail does not appear twice.
		choose(sel, "Clock");
		choose(sel, "Mail");
		sel.findViewById(R.id.sel_save).performClick();
		deliver(request, sel);
		assertEquals(List.of("Home", "Mail", "Clock"), listRows());
	}

	/** Adds apps App1 to App(count - 1) after Home. */
	private static void insertApps(int count) {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		for (int i = 1; i < count; i++) {
			ContentValues v = new ContentValues();
			v.put("title", "App" + i);
			v.put("package", "p" + i);
			v.put("activity", "a" + i);
			v.put("action", 1);
			v.put("position", i);
			db.getWritableDatabase().insert("apps", null, v);
		}
		db.close();
	}

	@Test
	public void ninthEntryNeedsPremium() {
		// With eight rows already, the add choice shows premium_apps and no picker is started.
		insertApps(8);
		open();
		page.getView().findViewById(R.id.apps_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(main.getString(R.string.premium_apps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(shadowOf(main).peekNextStartedActivityForResult() == null);
	}

	@Test
	public void addActionAndFolder() {
		ContentValues folder = new ContentValues();
		folder.put("title", "Games");
		new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("folders", null, folder);
		open();
		// Entry 3 opens the action picker and entry 4 the folder picker; no save button is pressed
		// for these, a single choice sets the result.
		Intent request = add(3);
		selApps sel = picker(request);
		choose(sel, "Back");
		deliver(request, sel);

		request = add(4);
		sel = picker(request);
		choose(sel, "Games");
		deliver(request, sel);
		// The folder row keeps the folder's row id 1 in the package column with action 7; Back is
		// stored with action -2.
		assertEquals(List.of("Home||-1", "Back||-2", "Games|1|7"), apps());
	}

	@Test
	public void addShortcutSavesItsIntentAndIcon() throws Exception {
		// A create-shortcut activity is registered so the shortcut picker lists Contact.
		launcher(Intent.ACTION_CREATE_SHORTCUT, Intent.CATEGORY_DEFAULT, "com.example.contacts", "Contact");
		open();
		Intent request = add(2);
		selApps sel = picker(request);
		choose(sel, "Contact");
		deliver(request, sel);

		// After the pick, mainActivity starts the chosen shortcut activity for a result; the test
		// answers with a name, a target intent and a bitmap, as that activity would.
		Intent create = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(new ComponentName("com.example.contacts", "com.example.contacts.Main"), create.getComponent());
		Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts/1"));
		Intent result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Ann").putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(main).receiveResult(create, Activity.RESULT_OK, result);
		List<String> saved = rows("SELECT title, action, icon FROM apps WHERE action = 2");
		assertEquals(1, saved.size());
		// The icon bitmap is saved as shortcuts0.png in the files directory and the row's icon
		// column starts with that path.
		assertTrue(saved.get(0).startsWith("Ann|2|" + main.getFilesDir() + "/shortcuts0.png"));
		// The target intent is kept as text, containing its data URI, in the package column.
		assertTrue(rows("SELECT package FROM apps WHERE action = 2").get(0).contains("content://contacts/1"));

		// A shortcut's icon reset goes back to the icon it came with; deleting it removes that file.
		String icon = main.getFilesDir() + "/shortcuts0.png";
		// Row 1 is the shortcut; an image picked for it is saved as app0.png and replaces the icon
		// path.
		pickIcon(1);
		assertEquals(main.getFilesDir() + "/app0.png", rows("SELECT icon FROM apps WHERE action = 2").get(0));
		// Option 0 followed by the positive button resets the icon, which for a shortcut is
		// shortcuts0.png again rather than empty.
		tapRow(1, 0);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(icon, rows("SELECT icon FROM apps WHERE action = 2").get(0));
		// Option 2 followed by the positive button deletes the row and its icon file.
		tapRow(1, 2);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(icon).exists());
		assertEquals(List.of("Home"), listRows());
	}

	/**
	 * Taps the row at position and picks an entry of its dialog, where the tests use 0 for change
	 * icon, 1 for rename and 2 for delete.
	 */
	private void tapRow(int position, int option) {
		ListView list = page.getListView();
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	/** Changes the icon of a row to an image picked through the system picker. */
	private void pickIcon(int position) throws Exception {
		File image = new File(main.getCacheDir(), "pic.png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		tapRow(position, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imgIconEdit).performClick();
		Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
	}

	@Test
	public void widgetsNeedPremiumAndAreSavedWithoutConfigure() {
		open();
		// Without the mIsPremium pref, the widget entry only shows the premium_widgets message.
		add(1);
		assertEquals(main.getString(R.string.premium_widgets), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("mIsPremium", true).commit();
		Intent pick = add(1);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
		info.label = "Clock widget";
		// Widget id 5 is bound before the result arrives so the page can read its provider and
		// label.
		shadowOf(AppWidgetManager.getInstance(main)).addBoundWidget(5, info);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
		// The widget row stores the label as title, the provider class as activity and action 4,
		// with no configure step started.
		assertEquals(List.of("Clock widget|com.example.clock.Widget|4"), rows("SELECT title, activity, action FROM apps WHERE action = 4"));
	}

	private void touch(ListView list, int action, int y) {
		// x stays at 300 while the tests move y from 30 to 60 to 90, a downward drag that
		// dragByHandleReorders expects to start on the first row's handle.
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 300, y, 0));
	}

	@Test
	public void dragByHandleReorders() {
		open();
		Intent request = add(3);
		selApps sel = picker(request);
		choose(sel, "Recent apps");
		deliver(request, sel);

		ListView list = page.getListView();
		touch(list, MotionEvent.ACTION_DOWN, 30);
		touch(list, MotionEvent.ACTION_MOVE, 60);
		touch(list, MotionEvent.ACTION_UP, 90);
		// Home moved below Recent apps, and the table positions follow the new list order.
		assertEquals(List.of("Recent apps||-4", "Home||-1"), apps());
		assertEquals(List.of("Recent apps", "Home"), listRows());
	}

	/** Tapping a row offers change icon, rename and delete. */
	@Test
	public void renameChangeIconResetAndDelete() throws Exception {
		// Home plus App1 and App2.
		insertApps(3);
		open();
		// Option 1 renames; the dialog's text_title field takes the new title.
		tapRow(0, 1);
		((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_title)).setText("Start");
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("Start", "App1", "App2"), listRows());

		pickIcon(0);
		String icon = rows("SELECT icon FROM apps").get(0);
		assertEquals(main.getFilesDir() + "/app0.png", icon);
		assertTrue(new File(icon).exists());

		tapRow(0, 0);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		// For an app row, the reset stores an empty icon path.
		assertEquals("", rows("SELECT icon FROM apps").get(0));

		// Deleting Home leaves App1 and App2, which move from positions 1 and 2 to 0 and 1.
		tapRow(0, 2);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("App1|p1|1", "App2|p2|1"), apps());
		assertEquals(List.of("App1", "App2"), listRows());
		// the rest are renumbered, so a new entry (position = count) takes a free place
		assertEquals(List.of("0", "1"), rows("SELECT position FROM apps ORDER BY position"));
	}
}
