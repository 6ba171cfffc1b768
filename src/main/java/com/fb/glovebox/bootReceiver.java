/*
 * When a broadcast arrives, starts the service with visible=false unless the "app_enabled"
 * preference is false; a missing preference counts as enabled.
 */
package com.fb.glovebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class bootReceiver  extends BroadcastReceiver {
 
	@Override
	public void onReceive(Context context, Intent intent) {
		Boolean isEnabled = (PreferenceManager.getDefaultSharedPreferences(context)).getBoolean("app_enabled", true);
		if (isEnabled) {	//If not enabled, not running on boot.
			Intent startServiceIntent = new Intent(context, service.class);
			startServiceIntent.putExtra("visible", false);
			context.startService(startServiceIntent);
		}
	}
}
