/*
 * Robolectric tests of the actions activity, which runs one bar action described by the "action",
 * "action_value" and "action_value_activity" extras. Each test launches it through run and then
 * checks what it started: a package's component or a toast when the package is absent, the default
 * home activity, a stored shortcut intent, the widget screen, or the result of a menu dialog
 * choice. Packages and the home entry are registered on the shadow package manager before the run,
 * since the activity resolves them during setup.
 */
package com.fb.glovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	/**
	 * Puts all three extras even when they are null, and returns the activity after create, start
	 * and resume, so whatever it does in those steps has already happened.
	 */
	private Activity run(String action, String value, String activity) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), actions.class).putExtra("action", action)
				.putExtra("action_value", value).putExtra("action_value_activity", activity);
		return Robolectric.buildActivity(actions.class, i).setup().get();
	}

	/**
	 * Reads from the application's shadow, so it sees starts made by any activity, not only the
	 * last one launched.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Registers a bare package with no activities, which is enough for the package to count as
	 * installed.
	 */
	private static void installPackage(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** J9: a package action starts its component; a missing package only says so. */
	@Test
	public void packageStartsComponentOrSaysMissing() {
		installPackage("com.example.mail");
		Activity a = run("package", "com.example.mail", "com.example.mail.Inbox");
		// The expected component is built from the two extras, so the Inbox activity itself need
		// not be declared.
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Inbox"), shadowOf(a).getNextStartedActivity().getComponent());
		assertTrue(a.isFinishing());

		// com.example.gone was never installed, so nothing is started and the installed_app string
		// appears as a toast.
		a = run("package", "com.example.gone", "com.example.gone.Main");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.installed_app), ShadowToast.getTextOfLatestToast());
	}

	/** Makes com.example.launcher's Home (of application class LauncherApp) the default home screen. */
	static void installHome() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "com.example.launcher.Home";
		home.activityInfo.applicationInfo = new ApplicationInfo();
		home.activityInfo.applicationInfo.packageName = "com.example.launcher";
		home.activityInfo.applicationInfo.className = "com.example.launcher.LauncherApp";
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Home is registered for two queries, the plain home intent and one that also has the
		// launcher category and the package set, so both resolve to the same Home entry.
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.launcher"), home);
	}

	@Test
	public void homeStartsTheDefaultLauncherActivity() {
		installHome();
		Activity a = run("home", null, null);
		assertEquals(new ComponentName("com.example.launcher", "com.example.launcher.Home"), shadowOf(a).getNextStartedActivity().getComponent());
	}

	@Test
	public void shortcutStartsStoredIntentWithCallInsteadOfCallPrivileged() {
		// The stored intent uses CALL_PRIVILEGED; the test expects it to be started as ACTION_CALL
		// with the tel: data unchanged.
		String uri = new Intent("android.intent.action.CALL_PRIVILEGED", android.net.Uri.parse("tel:123")).toUri(0);
		run("shortcut", uri, null);
		Intent started = nextStarted();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel:123", started.getDataString());
	}

	/** J10: a widget action opens the widget screen, which hosts the saved widget. */
	@Test
	public void widgetActionShowsTheSavedWidget() {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.clock", "com.example.clock.Provider");
		info.initialLayout = R.layout.apps_rename;
		AppWidgetManager awm = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// Binds widget id 7 to a provider whose initial layout is a layout that exists in this
		// app.
		shadowOf(awm).addBoundWidget(7, info);
		// The saved value has the shape of a picker result: an intent URI whose only extra is the
		// widget id.
		String saved = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).toUri(0);

		run("widget", saved, null);
		Intent started = nextStarted();
		assertEquals(widget.class.getName(), started.getComponent().getClassName());
		// The started intent is reused to build the widget activity, so it reads the same "uri"
		// extra that actions passed on.
		widget w = Robolectric.buildActivity(widget.class, started).setup().get();
		// The first child of the content frame is the view given to setContentView, here the
		// AppWidgetHostView.
		View content = ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(7, ((AppWidgetHostView) content).getAppWidgetId());
	}

	/** The bar's menu: toggle side flips the side pref, configuration opens mainActivity. */
	@Test
	public void menuTogglesSideAndOpensConfiguration() {
		run("menu", null, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 toggles the side: with no pref stored yet, side goes from 0 to 1, and the service
		// is sent an intent whose "visible" extra is false.
		shadowOf(dialog).clickOnItem(0);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("side", 0));
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(false, restart.getBooleanExtra("visible", true));

		run("menu", null, null);
		// Item 1 opens the configuration screen, mainActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(mainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
