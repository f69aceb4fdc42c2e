// Stand-in for me.pushy.sdk.util.PushyAuthentication of the Pushy Android SDK (me.pushy:sdk), which
// is not served here: forgets the device token that the Pushy stand-in made.
package me.pushy.sdk.util;

import android.content.Context;

import me.pushy.sdk.Pushy;

public final class PushyAuthentication {
    public static final String TOKEN = "pushyToken";

    private PushyAuthentication() {
    }

    public static void clearDeviceCredentials(Context context) {
        Pushy.preferences(context).edit().remove(TOKEN).commit();
    }
}
