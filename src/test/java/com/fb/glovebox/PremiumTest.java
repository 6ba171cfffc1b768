package com.fb.glovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.fb.glovebox.fragments.premium;
import com.fb.glovebox.util.IabHelper;
import com.fb.glovebox.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	private mainActivity main;

	private premium openPremiumPage() {
		main.switchContent(mainActivity.PAGES.length - 1);
		ShadowLooper.idleMainLooper();
		return (premium) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private boolean isPremium() {
		return PreferenceManager.getDefaultSharedPreferences(main).getBoolean("mIsPremium", false);
	}

	/** J8: unpaid, buying leaves the app free; a purchase sets the one premium flag. */
	@Test
	public void purchaseFlowUnpaidThenPaid() {
		main = Robolectric.buildActivity(mainActivity.class).setup().get();
		premium page = openPremiumPage();
		page.getView().findViewById(R.id.premium_premium).performClick();
		assertFalse(isPremium());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.premiumLayout).getVisibility());

		IabHelper.setNextPurchase(new Purchase("premium"));
		page.getView().findViewById(R.id.premium_premium).performClick();
		assertTrue(isPremium());
		page = openPremiumPage();
		assertEquals(View.GONE, page.getView().findViewById(R.id.premiumLayout).getVisibility());
	}
}
