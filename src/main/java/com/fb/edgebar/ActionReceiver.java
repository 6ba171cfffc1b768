/*
 * Broadcast receiver that hands every intent it receives to the shared base receiver logic.
 */
package com.fb.edgebar;

import android.content.Context;
import android.content.Intent;

import com.fb.edgebar.base.BaseReceiver;

public class ActionReceiver extends BaseReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
