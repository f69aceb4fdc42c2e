/*
 * Drives one enrolled device through three settings deliveries and checks each one by polling. The
 * first is a plain sync of server-side settings, the second a sync that also carries a pending
 * lock state, and the third a push whose intent holds the settings JSON. The stored home page is
 * read back from Room through homePage. The factory-reset policy is read from the user
 * restrictions that the device owner sets. The steps run in order because each later one
 * overwrites settings an earlier one stored.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.policy;

import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.await;
import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.offMain;
import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.reported;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.UserManager;

import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.commands.SettingsPushHandler;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.SyncSettingsWorker;
import com.google.gson.JsonParser;
import com.jalrenor.pay24.Pay24Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * A sync stores the server's settings and applies their policies (through the device-owner
 * provider); a sync with a pending lock state sends it; a settings push with a body does the same
 * as a sync without the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Pay24Application.class)
public class SettingsSyncJobTest {

    /**
     * Assigned inside the test, so if building the device throws it stays null and stop skips the
     * shutdown.
     */
    private EnrolledDevice run;

    @After
    public void stop() {
        if (run != null) run.backend.stop();
    }

    /**
     * Returns null both when nothing is stored yet and when the read fails, so an await on it
     * keeps polling instead of throwing.
     */
    private static String homePage() {
        try {
            // The getter runs on the calling thread, so it is sent through offMain to keep the
            // Room query off the main thread.
            SyncSettings stored = offMain(SyncSettings.Companion::getSettingsOnCallingThread);
            return stored == null ? null : stored.homePageURL();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void aSyncStoresAndAppliesTheSettingsAndAPushWithSettingsDoesTheSame() throws Exception {
        run = new EnrolledDevice();
        DevicePolicyManager dpm = run.app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(run.app, NuovoDeviceAdmin.class);
        // Set before any sync, so the factory-reset policy from the first sync has a device owner
        // to apply it as a user restriction.
        shadowOf(dpm).setDeviceOwner(admin);
        // The device owner's restrictions take effect on the user (Robolectric keeps them there).
        UserManager users = run.app.getSystemService(UserManager.class);

        // allow_factory_reset false should show up as DISALLOW_FACTORY_RESET on the user, and the
        // home page is stored separately, so each is awaited on its own.
        run.backend.changeSettings(run.device.id, JsonParser.parseString(
                "{\"homepage_url\": \"https://pay.example/home\", \"allow_factory_reset\": false}").getAsJsonObject());
        SyncSettingsWorker.Companion.syncNow();
        await(() -> "https://pay.example/home".equals(homePage()));
        await(() -> users.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));

        run.backend.changeSettings(run.device.id, JsonParser.parseString(
                "{\"homepage_url\": \"https://pay.example/due\"}").getAsJsonObject());
        // The arguments are the pending lock state 1 and its reason; the next await checks the
        // backend recorded exactly that pair for this device's client state.
        SyncSettingsWorker.Companion.syncNow(1, "sim_swap_lock");
        await(() -> reported(Collections.singletonList(run.device.clientState), 1, "sim_swap_lock"));
        await(() -> "https://pay.example/due".equals(homePage()));

        // The push carries the settings: nothing is asked of the server.
        run.backend.stop();
        // With the backend stopped, the new page and policy can only come from the intent's
        // settings extra, and the handler runs off the main thread as a sync would.
        offMain(() -> {
            new SettingsPushHandler().execute(run.app, new Intent().putExtra("settings",
                    "{\"homepage_url\": \"https://pay.example/push\", \"allow_factory_reset\": true}"), null);
            return null;
        });
        await(() -> "https://pay.example/push".equals(homePage()));
        // allow_factory_reset true must lift the restriction the first sync set, which shows the
        // push applies policies and does not only store them.
        await(() -> !users.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
    }
}
