package com.fenvelia.mobilock.nuovo.sdk.internal.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Notes that the device is shutting down, so that the SIM going away then is not taken for a swap.
 */
public final class ShutDownReceiver extends BroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(Intent.ACTION_SHUTDOWN);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            ShutDownState.shuttingDown = true;
        }
    }

    public static final class ShutDownState {
        private static volatile boolean shuttingDown;

        public static boolean isShuttingDown() {
            return shuttingDown;
        }
    }
}
