package com.fenvelia.mobilock.nuovo.sdk.internal.alarms;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.CheckInRequest;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceInfo;
import com.google.gson.JsonObject;
import com.jalrenor.pay24.Pay24Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the background job tests share: the SDK as the app starts it, signed in to the backend
 * stand-in (on the port the manifest's server_url names), and the alarms Robolectric's alarm
 * manager holds, fired through it.
 */
public final class EnrolledDevice {

    public final BackendServer backend = new BackendServer("JOBS-1");
    public final Application app = RuntimeEnvironment.getApplication();
    public final ShadowAlarmManager alarms;
    public final BackendServer.Device device;

    public EnrolledDevice() throws Exception {
        // The requests carry the device's Android id, which Robolectric leaves unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "enrolled-device");
        backend.start(8443);
        await(EnrolledDevice::started);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        String token = offMain(() -> Nuovo.instance().api$app_fullsdkRelease()
                .checkIn(new CheckInRequest(new DeviceInfo(), false, true, null, "JOBS-1")).execute().body().token());
        AuthTokenManager.setToken(token);
        device = backend.device(1);
    }

    /**
     * The app's start has given the SDK its server: init has run to its end, which the host hears
     * as onLibraryInitialised (until then requests go to the default config's URL).
     */
    public static boolean started() {
        return ((Pay24Application) RuntimeEnvironment.getApplication()).events.contains("onLibraryInitialised");
    }

    /** Runs what reads or writes the database off the main thread, as the SDK itself does. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    public ScheduledAlarm alarm(Class<?> receiver) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) return alarm;
        }
        return null;
    }

    public void fire(Class<?> receiver) {
        ScheduledAlarm alarm = alarm(receiver);
        assertNotNull(alarm);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean reported(List<JsonObject> states, int state, String reason) {
        for (JsonObject s : states) {
            if (s != null && s.get("client_state").getAsInt() == state && s.get("device_state_reason").getAsString().equals(reason)) return true;
        }
        return false;
    }
}
