package com.fenvelia.mobilock.nuovo.sdk.internal.component;

import static org.junit.Assert.assertFalse;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences;
import com.fenvelia.mobilock.nuovo.sdk.internal.event.LicenseActivationFailedEvent;
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoEnterpriseLicenseResponse;
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.LicenseStatus;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * N17: on this device, which has no enterprise platform, ComplianceManager keeps the device-owner
 * provider; ELMGetLicenseKey asks the server (which hands out no key) and passes the answer on;
 * the platform's licence server refuses an activation, and the refusal reaching
 * KnoxActivationReceiver is stored, posted as LicenseActivationFailedEvent and reported to the
 * server by ELMSyncActivationStatus.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceJobTest {

    public static final class Failures {
        final List<LicenseActivationFailedEvent> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(LicenseActivationFailedEvent event) {
            seen.add(event);
        }
    }

    @Test
    public void licenceIsRefusedAndTheRefusalReported() throws Exception {
        EnrolledDevice phone = new EnrolledDevice();
        assertFalse(ComplianceManager.INSTANCE.canUsePlatformProvider());
        assertFalse(ComplianceManager.INSTANCE.getProvider() instanceof LicenseStatus);

        ComplianceManager.INSTANCE.initialize();
        EnrolledDevice.await(() -> succeeded("ELMGetLicenseKey"));

        Failures failures = new Failures();
        Nuovo.instance().bus$app_fullsdkRelease().register(failures);
        new LicenseStatus(phone.app).activateLicense(new NuovoEnterpriseLicenseResponse().getEnterpriseKey());

        EnrolledDevice.await(() -> !failures.seen.isEmpty());
        assertFalse(NuovoPreferences.getBoolean("is_license_activated"));
        EnrolledDevice.await(() -> !phone.device.activations.isEmpty());
    }

    private static boolean succeeded(String tag) {
        try {
            for (WorkInfo work : WorkManager.getInstance().getWorkInfosByTag(tag).get()) {
                if (work.getState() == WorkInfo.State.SUCCEEDED) return true;
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
