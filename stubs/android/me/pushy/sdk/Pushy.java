// Stand-in for me.pushy.sdk.Pushy of the Pushy Android SDK (me.pushy:sdk), which is not served
// here, with only the members the SDK calls. A push-registration service is not rebuilt: register()
// hands out a device token of its own making (random, kept in the app's "pushy" preferences until
// the credentials are cleared) and no socket is opened; a push reaches the app as the host's
// broadcast of action "pushy.me" with the job's extras.
package me.pushy.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import me.pushy.sdk.util.PushyAuthentication;

public final class Pushy {
    static final String APP_ID = "pushyAppId";
    static final String DIRECT_CONNECTIVITY = "pushyDirectConnectivity";

    private Pushy() {
    }

    public static void setAppId(String appId, Context context) {
        preferences(context).edit().putString(APP_ID, appId).commit();
    }

    /** The device token, made on the first registration; no app id set is an error. */
    public static String register(Context context) {
        SharedPreferences preferences = preferences(context);
        if (preferences.getString(APP_ID, null) == null) {
            throw new IllegalStateException("Please set the Pushy app id before registering");
        }
        String token = preferences.getString(PushyAuthentication.TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            preferences.edit().putString(PushyAuthentication.TOKEN, token).commit();
        }
        return token;
    }

    public static void unregister(Context context) {
        PushyAuthentication.clearDeviceCredentials(context);
    }

    /** Nothing to connect to here: pushes come from the host. */
    public static void listen(Context context) {
    }

    public static void toggleDirectConnectivity(boolean value, Context context) {
        preferences(context).edit().putBoolean(DIRECT_CONNECTIVITY, value).commit();
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("pushy", Context.MODE_PRIVATE);
    }
}
