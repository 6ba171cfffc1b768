/*
 * Robolectric tests of the bar settings page that mainActivity shows for switchContent(3). Each
 * control writes its preference, and the page keeps a preview strip attached to the window manager
 * that follows the size and side settings; the preview helper finds that strip by the view holding
 * imgTopLeft. Other tests cover the confirm dialog shown before hiding the notification and the
 * density spinner that needs premium.
 */
package com.fb.glovebox;

import static com.fb.glovebox.AppsListTest.clickButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.fb.glovebox.fragments.premium;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BarPrefsTest {

	private mainActivity main;
	private View page;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(mainActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// switchContent(3) replaces the first page, and idling runs the fragment transaction
		// before the page's view is read.
		main.switchContent(3);
		ShadowLooper.idleMainLooper();
		page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	/** The red preview strip the page keeps attached to the window manager, or null. */
	private WindowManager.LayoutParams preview() {
		// Searches every view the shadow window manager holds; a null result means the page has
		// removed its preview.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(R.id.imgTopLeft) != null) return (WindowManager.LayoutParams) v.getLayoutParams();
		}
		return null;
	}

	/** J6: a seek bar stop and a spinner choice store their prefs and move the preview. */
	@Test
	public void controlsStorePrefsAndMovePreview() {
		assertEquals(Gravity.TOP | Gravity.LEFT, preview().gravity);
		SeekBar seekSize = (SeekBar) page.findViewById(R.id.seekSize);
		int before = preview().height;
		seekSize.setProgress(80);
		// setProgress alone does not reach onStopTrackingTouch, so the test calls that callback
		// itself, as a finished drag would.
		shadowOf(seekSize).getOnSeekBarChangeListener().onStopTrackingTouch(seekSize);
		assertEquals(80, prefs.getInt("size", 0));
		assertTrue(preview().height > before);
		// A size above the position's top leaves an empty strip, not a negative height.
		seekSize.setProgress(0);
		shadowOf(seekSize).getOnSeekBarChangeListener().onStopTrackingTouch(seekSize);
		// Size 0 gives a height of 0 rather than a negative one.
		assertEquals(0, preview().height);

		((Spinner) page.findViewById(R.id.spin_side)).setSelection(1);
		// Idling lets the spinner's selection listener run before the pref is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, prefs.getInt("side", 0));
		assertEquals(Gravity.TOP | Gravity.RIGHT, preview().gravity);

		((CheckBox) page.findViewById(R.id.checkVibrate)).setChecked(false);
		assertFalse(prefs.getBoolean("vibrateOnTouch", true));
		// Unchecking vibrate also starts service, so the running bar is sent the change.
		assertEquals(service.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		main.switchContent(0);
		ShadowLooper.idleMainLooper();
		// Switching to page 0 takes the preview off the window manager.
		assertNull(preview());
	}

	@Test
	public void hidingNotificationAsksFirst() {
		CheckBox noti = (CheckBox) page.findViewById(R.id.checkHideNoti);
		noti.setChecked(false);
		// The negative button leaves the box checked and noti_enabled true; the positive button
		// stores false.
		clickButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(noti.isChecked());
		assertTrue(prefs.getBoolean("noti_enabled", false));

		noti.setChecked(false);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("noti_enabled", true));
	}

	@Test
	public void densityNeedsPremium() {
		// Density stays disabled without premium, and the premium button opens the premium
		// fragment.
		assertFalse(page.findViewById(R.id.spin_density).isEnabled());
		assertEquals(View.VISIBLE, page.findViewById(R.id.panelPremium).getVisibility());
		page.findViewById(R.id.but_premium).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof premium);
	}
}
