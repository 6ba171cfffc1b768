/*
 * Robolectric tests of CreateShortcutActivity launched with ACTION_CREATE_SHORTCUT: clicking a
 * row's Preference view finishes it with RESULT_OK and a result holding the row title as the name,
 * an icon resource from this package and the shortcut intent. The enable shortcut's intent carries
 * "restart", and launching mainActivity with that intent stops and then starts the bar service.
 */
package com.fb.glovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class CreateShortcutTest {

	/**
	 * Checks what every row has in common and returns the shortcut intent for the checks specific
	 * to each row.
	 */
	private Intent clickRow(int rowId) {
		CreateShortcutActivity a = Robolectric.buildActivity(CreateShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		a.findViewById(rowId).findViewById(R.id.Preference).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(((TextView) a.findViewById(rowId).findViewById(R.id.txtTitle)).getText().toString(),
				result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(a.getPackageName(), ((Intent.ShortcutIconResource) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).packageName);
		return result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	}

	/** J15: each row returns its shortcut; the enable shortcut restarts the bar through mainActivity. */
	@Test
	public void rowsReturnShortcutsAndRestartExtraRestartsBar() {
		Intent open = clickRow(R.id.shortcutOpen);
		assertEquals(mainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(!open.hasExtra("restart"));

		Intent enable = clickRow(R.id.shortcutEnable);
		assertTrue(enable.getBooleanExtra("restart", false));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Clears earlier starts so the next started service comes from this mainActivity launch.
		app.clearStartedServices();
		Robolectric.buildActivity(mainActivity.class, enable).setup();
		// The service is stopped first and then started again.
		assertEquals(service.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(service.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}
}
