/*
 * Matches the low and okay battery broadcasts and writes each delivered action to AppLog at INFO,
 * changing no state.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

/**
 * Logs the battery going low and coming back.
 */
public final class BatteryReceiver extends BroadcastReceiver {

    /**
     * The filter is returned for whoever registers the receiver; nothing here registers it.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("Battery %s", intent.getAction());
    }
}
