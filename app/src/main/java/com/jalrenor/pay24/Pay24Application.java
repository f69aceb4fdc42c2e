/*
 * onCreate initialises WorkManager itself, with the package name as the default process, before
 * handing the application to the SDK and calling init with the listener and URL. Each listener
 * callback goes through heard, which logs it under the Pay24 tag and appends it to events. Code
 * elsewhere can therefore poll the list for a callback such as onLibraryInitialised. The listener
 * returns null or false wherever a value is asked for.
 */
package com.jalrenor.pay24;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.fenvelia.mobilock.nuovo.sdk.EnrollmentStatus;
import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.NuovoConfiguration;
import com.fenvelia.mobilock.nuovo.sdk.NuovoEventListener;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's start: creates the device SDK and sets it going, with the server URL from the
 * manifest's "server_url" meta-data, after WorkManager (which the SDK's workers run on). The listener keeps what the SDK told it, in order.
 */
public class Pay24Application extends Application {

    /**
     * CopyOnWriteArrayList lets callbacks append while another thread reads or checks the list.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // WorkManager.initialize may be called only once per process and must come before any
        // getInstance call, so it runs here before the SDK is touched.
        WorkManager.initialize(this, new Configuration.Builder().setDefaultProcessName(getPackageName()).build());
        Nuovo.instance().initialize$app_fullsdkRelease(this);
        Nuovo.instance().init(new NuovoConfiguration.Builder()
                .eventListener(new Listener())
                .url(serverUrl())
                .build());
    }

    private String serverUrl() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A missing server_url entry yields null, and init then receives a null URL.
            return info.metaData.getString("server_url");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void heard(String event) {
        Log.i("Pay24", event);
        events.add(event);
    }

    private final class Listener implements NuovoEventListener {
        @Override
        public Intent onDeviceLocked() {
            heard("onDeviceLocked");
            return null;
        }

        @Override
        public void onDeviceUnLocked() {
            heard("onDeviceUnLocked");
        }

        @Override
        public boolean onEnrollmentStatusUpdated(EnrollmentStatus status) {
            heard("onEnrollmentStatusUpdated " + status + " " + status.code() + " " + status.description());
            return false;
        }

        @Override
        public void onLibraryInitialised() {
            heard("onLibraryInitialised");
        }

        @Override
        public boolean postNewReminder(Message message) {
            heard("postNewReminder " + message);
            return false;
        }
    }
}
