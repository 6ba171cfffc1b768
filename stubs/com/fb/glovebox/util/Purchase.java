/*
 * Stand-in for the store's in-app billing service: one purchase, of one SKU.
 */
package com.fb.glovebox.util;

public class Purchase {

	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
