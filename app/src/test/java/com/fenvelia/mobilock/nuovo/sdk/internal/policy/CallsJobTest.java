/*
 * Drives dialPhone and launchPhone on a signed-in device whose admin component is device owner.
 * The package manager is given activities in one dialer package for a call to one number, a dial,
 * and the dialer's launcher. An empty number and a number no activity handles are refused first.
 * Settings sent from the backend then lock the device and bar outgoing calls, which sets the user
 * restriction and permits the dialer in lock task. The call and launcher starts are then checked
 * for their intent and options, and turning calls back on lifts the restriction.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.policy;

import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.UserManager;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.SyncSettingsWorker;
import com.google.gson.JsonParser;
import com.jalrenor.pay24.Pay24Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * While locked, dialPhone places the call inside lock task and launchPhone opens the dialer;
 * an empty number is refused; outgoing calls are allowed or not as the settings say.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Pay24Application.class)
public class CallsJobTest {

    /**
     * The package that every registered activity belongs to; lock task permission is checked for
     * it.
     */
    private static final String DIALER = "com.example.dialer";

    private EnrolledDevice run;

    @After
    public void stop() {
        if (run != null) run.backend.stop();
    }

    private static ResolveInfo dialer(String activity) {
        // A ResolveInfo naming an activity in DIALER, so the package manager resolves the matching
        // intent to it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = DIALER;
        info.activityInfo.name = activity;
        return info;
    }

    /** The next activity started for the given action, the ones started before it skipped. */
    private IntentForResult started(String action) {
        IntentForResult next;
        // Takes started activities off the queue until one matches. The skipped ones are gone, and
        // null means none matched.
        while ((next = shadowOf(run.app).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) return next;
        }
        return null;
    }

    @Test
    public void callsGoOutInsideLockTaskAsTheSettingsAllow() throws Exception {
        run = new EnrolledDevice();
        DevicePolicyManager dpm = run.app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(run.app, NuovoDeviceAdmin.class);
        shadowOf(dpm).setDeviceOwner(admin);
        // The device owner's restrictions take effect on the user (Robolectric keeps them there).
        UserManager users = run.app.getSystemService(UserManager.class);
        ShadowPackageManager packages = shadowOf(run.app.getPackageManager());
        // Only "tel:555" has a CALL activity, so dialPhone("999") below finds none.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:555")), dialer("Call"));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1234567890")), dialer("Dial"));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(DIALER), dialer("Main"));

        // The empty number is refused before any activity is started.
        assertFalse(Nuovo.instance().dialPhone(""));
        // No activity places this call: refused, and no call is left in progress.
        assertFalse(Nuovo.instance().dialPhone("999"));
        assertFalse(ComplianceManager.INSTANCE.getCallInProgress());

        run.backend.changeSettings(run.device.id, JsonParser.parseString(
                "{\"device_state\": 1, \"allow_outgoing_calls\": false}").getAsJsonObject());
        // Fetches the changed settings; the lock and the restriction apply asynchronously, so
        // await polls for them.
        SyncSettingsWorker.Companion.syncNow();
        await(() -> Nuovo.instance().isLocked());
        await(() -> users.hasUserRestriction(UserManager.DISALLOW_OUTGOING_CALLS));
        assertTrue(dpm.isLockTaskPermitted(DIALER));

        // The started call carries "tel:555", so the spaces around the number are stripped before
        // the intent is built.
        assertTrue(Nuovo.instance().dialPhone(" 555 "));
        IntentForResult call = started(Intent.ACTION_CALL);
        assertEquals("tel:555", call.intent.getDataString());
        // Both starts pass an options bundle; the test only requires that one is present.
        assertNotNull(call.options);

        assertTrue(Nuovo.instance().launchPhone());
        IntentForResult dialer = started(Intent.ACTION_MAIN);
        assertEquals(DIALER, dialer.intent.getComponent().getPackageName());
        assertNotNull(dialer.options);

        run.backend.changeSettings(run.device.id, JsonParser.parseString(
                "{\"allow_outgoing_calls\": true}").getAsJsonObject());
        SyncSettingsWorker.Companion.syncNow();
        // With calls allowed again, the restriction is removed from the user.
        await(() -> !users.hasUserRestriction(UserManager.DISALLOW_OUTGOING_CALLS));
    }
}
