package com.fb.glovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.fb.androidhelper.preferences.DataManager;
import com.fb.glovebox.classes.SidebarItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class LauncherBrightnessTest {

	private static SidebarItemInfo item(int type, String packageName, String className) {
		SidebarItemInfo item = new SidebarItemInfo();
		item.type = type;
		item.packageName = packageName;
		item.className = className;
		return item;
	}

	private Activity launch(SidebarItemInfo item, int action) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AppLauncherActivity.class).putExtra("maction", action);
		if (item != null) i.putExtra("mitem", item);
		return Robolectric.buildActivity(AppLauncherActivity.class, i).setup().get();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** J12: an app item starts its component; a missing one only says so. */
	@Test
	public void launchesAppOrSaysMissing() {
		PackageInfo mail = new PackageInfo();
		mail.packageName = "com.example.mail";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mail);
		Activity a = launch(item(1, "com.example.mail", "com.example.mail.Inbox"), -1);
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Inbox"), nextStarted().getComponent());
		assertTrue(a.isFinishing());

		launch(item(1, "com.example.gone", "com.example.gone.Main"), -1);
		assertNull(nextStarted());
		assertEquals(a.getString(R.string.installed_app), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortcutHomeDetailsAndNoItem() {
		launch(item(2, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com")).toUri(0), null), -1);
		assertEquals("http://example.com", nextStarted().getDataString());

		ActionsTest.installHome();
		launch(item(-1, null, null), -1);
		assertEquals(new ComponentName("com.example.launcher", "com.example.launcher.Home"), nextStarted().getComponent());

		launch(item(1, "com.example.mail", "com.example.mail.Inbox"), AppLauncherActivity.ACTION_TYPE_APP);
		Intent details = nextStarted();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.mail", details.getDataString());

		assertTrue(launch(null, -1).isFinishing());
	}

	@Test
	public void overNonSecureLockScreenLaunchIsDelayed() {
		new DataManager(RuntimeEnvironment.getApplication()).setBoolean("checkOverrideLock", true);
		KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(km).setKeyguardLocked(true);
		shadowOf(km).setIsKeyguardSecure(false);
		launch(item(2, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com")).toUri(0), null), -1);
		assertNull(nextStarted());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("http://example.com", nextStarted().getDataString());
	}

	/** J13: the bar and the auto toggle write the system settings; the screen refreshes until paused. */
	@Test
	public void brightnessBarToggleAndRefresh() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		ActivityController<BrightnessEditorActivity> controller = Robolectric.buildActivity(BrightnessEditorActivity.class).setup();
		BrightnessEditorActivity a = controller.get();
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekBright);
		bar.setProgress(100);
		assertEquals(100, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));

		((ToggleButton) a.findViewById(R.id.toggleAutoBright)).setChecked(true);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertFalse(bar.isEnabled());

		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 42);
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		ShadowLooper.idleMainLooper(BrightnessEditorActivity.delayMillis, TimeUnit.MILLISECONDS);
		assertEquals(42, bar.getProgress());
		assertTrue(bar.isEnabled());

		controller.pause();
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 7);
		ShadowLooper.idleMainLooper(BrightnessEditorActivity.delayMillis, TimeUnit.MILLISECONDS);
		assertEquals(42, bar.getProgress());
	}
}
