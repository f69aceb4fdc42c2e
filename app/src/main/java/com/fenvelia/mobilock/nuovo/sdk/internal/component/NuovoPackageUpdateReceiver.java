/*
 * Matches package added, replaced and removed broadcasts and logs each action with its data URI at
 * INFO, changing no state.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

/**
 * Logs packages being added, replaced or removed on the device.
 */
public final class NuovoPackageUpdateReceiver extends BroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as their data, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("Package update %s %s", intent.getAction(), intent.getDataString());
    }
}
