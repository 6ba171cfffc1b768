package com.fb.glovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fb.glovebox.db.DataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	private Application app;
	private SharedPreferences prefs;
	private final List<ServiceController<service>> started = new ArrayList<ServiceController<service>>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		setFrontApp("com.android.launcher");
	}

	private void setFrontApp(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private List<View> windowViews() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private ServiceController<service> start(boolean visible) {
		ServiceController<service> controller = Robolectric.buildService(service.class, new Intent(app, service.class).putExtra("visible", visible));
		started.add(controller);
		// As on a device, where the start arguments are queued before onCreate runs, nothing the
		// polling thread posts runs between onCreate and onStartCommand (create() would idle).
		controller.get().onCreate();
		controller.get().onStartCommand(controller.getIntent(), 0, 1);
		return controller;
	}

	/** Ends the services' polling threads, which would otherwise outlive the test. */
	@After
	public void tearDown() {
		for (ServiceController<service> controller : started) controller.destroy();
	}

	/** J2: the strip is attached at the stored side, size and position, and the notification is posted. */
	@Test
	public void stripFollowsPrefsAndNotificationIsPosted() {
		prefs.edit().putInt("side", 1).putInt("size", 50).putInt("y", 20).putInt("sensibility", 12).commit();
		service s = start(true).get();

		View strip = windowViews().get(0);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) strip.getLayoutParams();
		// Robolectric's display is 470 px high at density 1: usable 445, top offset 445/2*20% = 44.
		assertEquals(Gravity.RIGHT | Gravity.TOP, p.gravity);
		assertEquals(44, p.y);
		assertEquals(445 * 50 / 100 - 44, p.height);
		ImageView handle = (ImageView) strip.findViewById(R.id.imgTopLeft);
		assertEquals(12, handle.getLayoutParams().width);
		assertEquals(Color.RED, ((ColorDrawable) handle.getBackground()).getColor());
		assertNotNull(shadowOf(s).getLastForegroundNotification());
	}

	@Test
	public void hiddenStartPaintsNothingAndLeftSideIsDefault() {
		start(false);
		View strip = windowViews().get(0);
		assertEquals(Gravity.LEFT | Gravity.TOP, ((WindowManager.LayoutParams) strip.getLayoutParams()).gravity);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) strip.findViewById(R.id.imgTopLeft).getBackground()).getColor());
	}

	@Test
	@Config(qualifiers = "land")
	public void noStripInLandscapeWhenSet() {
		prefs.edit().putBoolean("checkLandscape", true).putBoolean("noti_enabled", false).commit();
		service s = start(true).get();
		assertTrue(windowViews().isEmpty());
		assertNull(shadowOf(s).getLastForegroundNotification());
	}

	@Test
	public void stopRemovesStrip() {
		started.remove(start(true).destroy());
		assertTrue(windowViews().isEmpty());
	}

	private void touch(View v, int action, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Puts the finger on the strip and holds it past the long press; returns the strip's handle. */
	private View longPress() throws Exception {
		View handle = windowViews().get(0).findViewById(R.id.imgTopLeft);
		touch(handle, MotionEvent.ACTION_DOWN, 5, 10);
		Thread.sleep(600);
		awaitWindows(2);
		return handle;
	}

	/** Runs the main looper until the polling or long-press thread has brought the windows to count, for up to 5 s. */
	private void awaitWindows(int count) throws Exception {
		for (int i = 0; i < 250 && windowViews().size() != count; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	private void addEntry(String title, String packageName, int action) {
		new DataBaseHelper(app).getWritableDatabase().execSQL("INSERT INTO apps (title, package, activity, action, position) VALUES (?, ?, ?, ?, 1)",
				new Object[] { title, packageName, packageName + ".Main", action });
	}

	private Intent nextAction() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * J2: a long press shows the bar beside the strip; sliding onto the second entry (icons of
	 * 48 px spaced 10 px from the strip's top, 44) and letting go runs it through actions.
	 */
	@Test
	public void longPressShowsBarAndReleaseRunsEntryUnderFinger() throws Exception {
		addEntry("Mail", "com.example.mail", 1);
		start(true);
		View handle = longPress();
		assertEquals(2, windowViews().size());
		touch(handle, MotionEvent.ACTION_MOVE, 40, 124 - 44);
		touch(handle, MotionEvent.ACTION_UP, 40, 124 - 44);

		Intent run = nextAction();
		assertEquals(actions.class.getName(), run.getComponent().getClassName());
		assertEquals("package", run.getStringExtra("action"));
		assertEquals("com.example.mail", run.getStringExtra("action_value"));
		assertEquals("com.example.mail.Main", run.getStringExtra("action_value_activity"));
		assertTrue(run.getBooleanExtra("slide_effect", false));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, windowViews().size());
	}

	/** A folder entry opens its apps beside the bar; sliding over to one and letting go runs it. */
	@Test
	public void folderEntryShowsItsAppsAndReleaseRunsOne() throws Exception {
		addEntry("Work", "1", 7);
		new DataBaseHelper(app).getWritableDatabase().execSQL("INSERT INTO folder_apps (folderID, title, package, activity) VALUES ('1', 'Clock', 'com.example.clock', 'com.example.clock.Main')");
		prefs.edit().putBoolean("checkFade", false).commit();
		start(true);
		View handle = longPress();
		touch(handle, MotionEvent.ACTION_MOVE, 40, 80);
		touch(handle, MotionEvent.ACTION_MOVE, 100, 80);
		touch(handle, MotionEvent.ACTION_UP, 100, 80);
		Intent run = nextAction();
		assertEquals("package", run.getStringExtra("action"));
		assertEquals("com.example.clock", run.getStringExtra("action_value"));
		assertEquals(1, windowViews().size());
	}

	/**
	 * A long press without moving opens the menu; a release at the far edge does what
	 * "fullswipe" says (home by default, 2 cancels); a short tap shows no bar and runs nothing.
	 */
	@Test
	public void menuFullSwipeAndTap() throws Exception {
		prefs.edit().putBoolean("vibrateOnTouch", false).commit();
		start(true);
		touch(longPress(), MotionEvent.ACTION_UP, 5, 10);
		assertEquals("menu", nextAction().getStringExtra("action"));

		View handle = longPress();
		touch(handle, MotionEvent.ACTION_MOVE, 300, 10);
		touch(handle, MotionEvent.ACTION_UP, 300, 10);
		assertEquals("home", nextAction().getStringExtra("action"));

		prefs.edit().putInt("fullswipe", 2).commit();
		handle = longPress();
		touch(handle, MotionEvent.ACTION_MOVE, 300, 10);
		touch(handle, MotionEvent.ACTION_UP, 300, 10);
		assertNull(nextAction());

		touch(handle, MotionEvent.ACTION_DOWN, 5, 10);
		touch(handle, MotionEvent.ACTION_UP, 5, 10);
		assertNull(nextAction());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, windowViews().size());
	}

	private void assertPauses() throws Exception {
		awaitWindows(0);
		assertTrue(windowViews().isEmpty());
		assertEquals(app.getString(R.string.msg_paused), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * While the package installer, or an app of the active blacklist, is in front the strip is
	 * taken away; a poll that finds no task is skipped.
	 */
	@Test
	public void pausesForInstallerAndBlacklistedApp() throws Exception {
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		ServiceController<service> first = start(true);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(1, windowViews().size());
		started.remove(first.destroy());

		setFrontApp("com.android.packageinstaller");
		ServiceController<service> second = start(true);
		assertPauses();
		started.remove(second.destroy());

		new DataBaseHelper(app).getWritableDatabase().execSQL("INSERT INTO blacklist (package, title) VALUES ('com.example.game', 'Game')");
		prefs.edit().putBoolean("blacklistactive", true).commit();
		setFrontApp("com.example.game");
		start(true);
		assertPauses();
	}

	/** J11: on boot the service starts hidden, unless the app is disabled. */
	@Test
	public void bootStartsServiceOnlyWhenEnabled() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(service.class.getName(), started.getComponent().getClassName());
		assertEquals(false, started.getBooleanExtra("visible", true));

		prefs.edit().putBoolean("app_enabled", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
