package com.fb.glovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.fb.edgebar.ActionReceiver;
import com.fb.edgebar.MainApplication;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	/** J17: a crash handed to ACRA asks the user with the crash dialog. */
	@Test
	public void crashOpensReportDialog() throws Exception {
		// The test relies on the application object being the app's own class, so its onCreate
		// sets up crash reporting.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		// ACRA keeps the first application of the test run in statics; forget it so that this
		// test's application starts crash reporting as the app does on start.
		for (String field : new String[] { "mApplication", "errorReporterSingleton", "configProxy" }) {
			Field f = ACRA.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		}
		// Run onCreate again now that the ACRA statics are cleared, so reporting is set up for
		// this application.
		RuntimeEnvironment.getApplication().onCreate();
		ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
		Intent dialog = null;
		// The dialog may start after handleException returns, so poll up to 250 times with 20 ms
		// sleeps (about 5 seconds), running main-looper tasks each time.
		for (int i = 0; i < 250 && dialog == null; i++) {
			ShadowLooper.idleMainLooper();
			dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (dialog == null) Thread.sleep(20);
		}
		assertEquals(CrashReportDialog.class.getName(), dialog.getComponent().getClassName());
	}

	/** J18: ActionReceiver is registered. */
	@Test
	public void actionReceiverIsRegistered() throws Exception {
		ComponentName receiver = new ComponentName(RuntimeEnvironment.getApplication(), ActionReceiver.class);
		// getReceiverInfo throws NameNotFoundException when the receiver is not in the manifest,
		// which fails the test.
		assertEquals(ActionReceiver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().getReceiverInfo(receiver, 0).name);
	}
}
