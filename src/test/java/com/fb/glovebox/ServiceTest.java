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
		return controller.create().startCommand(0, 1);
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

	private void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	/** A short tap cancels; a long press without moving is "menu", with a move "bar". */
	@Test
	public void gesturesGiveTheirToasts() throws Exception {
		prefs.edit().putBoolean("vibrateOnTouch", false).commit();
		start(true);
		View handle = windowViews().get(0).findViewById(R.id.imgTopLeft);

		touch(handle, MotionEvent.ACTION_DOWN);
		touch(handle, MotionEvent.ACTION_UP);
		assertEquals("cancel", ShadowToast.getTextOfLatestToast());

		touch(handle, MotionEvent.ACTION_DOWN);
		Thread.sleep(800);
		ShadowLooper.idleMainLooper();
		touch(handle, MotionEvent.ACTION_UP);
		assertEquals("menu", ShadowToast.getTextOfLatestToast());

		touch(handle, MotionEvent.ACTION_DOWN);
		touch(handle, MotionEvent.ACTION_MOVE);
		Thread.sleep(800);
		ShadowLooper.idleMainLooper();
		touch(handle, MotionEvent.ACTION_UP);
		assertEquals("bar", ShadowToast.getTextOfLatestToast());
	}

	/** While the package installer is in front the strip is taken away. */
	@Test
	public void pausesWhileInstallerIsInFront() throws Exception {
		setFrontApp("com.android.packageinstaller");
		start(true);
		for (int i = 0; i < 50 && !windowViews().isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(windowViews().isEmpty());
		assertEquals(app.getString(R.string.msg_paused), ShadowToast.getTextOfLatestToast());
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
