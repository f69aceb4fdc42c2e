// Stand-in for me.pushy.sdk.util.PushyServiceManager of the Pushy Android SDK (me.pushy:sdk), which
// is not served here: the Pushy stand-in runs no service, so there is nothing to stop.
package me.pushy.sdk.util;

import android.content.Context;

public final class PushyServiceManager {
    private PushyServiceManager() {
    }

    public static void stop(Context context) {
    }
}
