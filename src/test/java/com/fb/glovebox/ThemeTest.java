package com.fb.glovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fb.glovebox.fragments.iconEditor;
import com.fb.glovebox.fragments.imagePreview;
import com.fb.glovebox.fragments.theme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	private mainActivity main;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(mainActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(main);
		main.switchContent(4);
		ShadowLooper.idleMainLooper();
	}

	private Fragment page() {
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private Gallery gallery() {
		return (Gallery) page().getView().findViewById(R.id.gallery1);
	}

	/** J7: the gallery, its titles, a preview, and apply storing the theme and its icon set. */
	@Test
	public void galleryPreviewAndApply() {
		Gallery gal = gallery();
		assertEquals(3, gal.getCount());
		gal.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Round", ((TextView) page().getView().findViewById(R.id.textTitle)).getText().toString());

		gal.performItemClick(gal.getSelectedView(), 1, 1);
		Fragment preview = page();
		assertTrue(preview instanceof imagePreview);
		assertEquals(R.drawable.theme_light, shadowOf(((ImageView) ((ViewGroup) preview.getView()).getChildAt(0)).getDrawable()).getCreatedFromResId());

		main.getSupportFragmentManager().popBackStack();
		gallery().setSelection(2);
		ShadowLooper.idleMainLooper();
		page().getView().findViewById(R.id.apply_but).performClick();
		assertEquals(2, prefs.getInt("theme", 0));
		assertEquals("icon_square", prefs.getString("theme_icon_default", null));
		assertEquals(main.getString(R.string.theme_applied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void spacingAndFadeAreStoredOpacityNeedsPremium() {
		SeekBar spacing = (SeekBar) page().getView().findViewById(R.id.seekIconSpace);
		spacing.setProgress(4);
		shadowOf(spacing).getOnSeekBarChangeListener().onStopTrackingTouch(spacing);
		assertEquals(4, prefs.getInt("theme_icon_space", 0));
		((CheckBox) page().getView().findViewById(R.id.checkFade)).setChecked(false);
		assertFalse(prefs.getBoolean("checkFade", true));
		assertFalse(page().getView().findViewById(R.id.seekOpacity).isEnabled());
	}

	@Test
	public void iconEditorAppliesIconSetAndGoesBack() {
		page().getView().findViewById(R.id.but_theme_icon_editor).performClick();
		assertTrue(page() instanceof iconEditor);
		gallery().setSelection(1);
		ShadowLooper.idleMainLooper();
		page().getView().findViewById(R.id.apply_but).performClick();
		assertEquals("icon_round", prefs.getString("theme_icon_default", null));
		assertEquals(-1, prefs.getInt("theme", -1));

		page().getView().findViewById(R.id.but_back_theme).performClick();
		assertTrue(page() instanceof theme);
	}
}
