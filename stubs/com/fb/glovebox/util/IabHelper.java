/*
 * Stand-in for the store's in-app billing service helper: no store is reached. It answers unpaid:
 * setup succeeds, the inventory is empty, and a purchase ends as a failure, unless a test's own
 * call to setNextPurchase has set the purchase the next flow returns.
 */
package com.fb.glovebox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private static Purchase sNextPurchase;

	private boolean mSetupDone;
	private boolean mDebug;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For tests only: the next purchase flow ends with this purchase (null: unpaid again). */
	public static void setNextPurchase(Purchase purchase) {
		sNextPurchase = purchase;
	}

	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetupDone();
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
	}

	/** With no store to ask, the flow ends at once: unpaid, unless a test set the next purchase. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		checkSetupDone();
		Purchase purchase = sNextPurchase;
		sNextPurchase = null;
		if (purchase == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "No billing service: not purchased."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
	}

	/** No purchase flow waits for an activity result here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mSetupDone = false;
	}

	private void checkSetupDone() {
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up.");
	}
}
