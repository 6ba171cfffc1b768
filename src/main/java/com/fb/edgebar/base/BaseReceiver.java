package com.fb.edgebar.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's broadcast receivers. Nothing in the app tells what it is to receive or do,
 * so it does no work of its own.
 */
public class BaseReceiver extends BroadcastReceiver {

	/**
	 * Any broadcast is accepted without effect. Subclasses override this to act.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
