package com.fenvelia.mobilock.nuovo.sdk.internal.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences;
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.LicenseStatus;
import com.jalrenor.pay24.Pay24Application;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import backend.BackendServer;

/**
 * On the maker's device: at the app's start ComplianceManager takes the enterprise platform as
 * its provider; ELMGetLicenseKey asks the server (which hands out no key) and has the platform
 * activate; the platform's licence server refuses, and the refusal reaching KnoxActivationReceiver
 * is stored and reported to the server by ELMSyncActivationStatus, which the server takes before
 * sign-in too, so the device then enrols and stays enrolled.
 */
@Config(application = LicenceJobTest.MakersPhone.class)
@RunWith(RobolectricTestRunner.class)
public class LicenceJobTest {

    private static final BackendServer backend = new BackendServer("KNOX-1");

    /** The app on a phone whose maker set its name, Android id and enterprise platform before the app starts. */
    public static final class MakersPhone extends Pay24Application {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("samsung");
            PackageInfo platform = new PackageInfo();
            platform.packageName = LicenseStatus.PLATFORM_PACKAGE;
            platform.versionName = "3.10";
            shadowOf(getPackageManager()).installPackage(platform);
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "makers-phone");
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend.start(8443);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void licenceIsRefusedAndReportedAndTheDeviceStaysEnrolled() throws Exception {
        Pay24Application app = (Pay24Application) RuntimeEnvironment.getApplication();
        EnrolledDevice.await(EnrolledDevice::started);
        assertTrue(ComplianceManager.INSTANCE.canUsePlatformProvider());
        EnrolledDevice.await(() -> !backend.activations("makers-phone").isEmpty());

        // Provisioning made this app device owner, through which it enrols.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(new ComponentName(app, NuovoDeviceAdmin.class));
        Nuovo.instance().enrollDevice(Robolectric.buildActivity(Activity.class).setup().get(), "KNOX-1");
        EnrolledDevice.await(() -> app.events.toString().contains("ENROLLED"));
        EnrolledDevice.await(() -> finished("ELMSyncActivationStatus"));
        assertFalse(NuovoPreferences.getBoolean("is_license_activated"));
        assertTrue(Nuovo.instance().isEnrolled());
        assertFalse(app.events.toString(), app.events.toString().contains("DEVICE_DELETED"));
    }

    private static boolean finished(String tag) {
        try {
            for (WorkInfo work : WorkManager.getInstance().getWorkInfosByTag(tag).get()) {
                if (!work.getState().isFinished()) return false;
            }
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
