/*
 * Exercises the home screen's speed-dial actions in two phases around the auth token. With no
 * token, refresh and extract show the not-set-up toast and leave both the sync count and the log
 * folder unchanged. With a token, refresh adds one tagged sync work item, extract writes one zip
 * into NU-LOGS on mounted shared storage, and upload enqueues the unique log-upload work. select
 * opens the dial and clicks an action as a user would, and await polls while moving the main
 * looper's clock forward.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvelia.mobilock.nuovo.sdk.R;
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.SyncSettingsWorker;
import com.jalrenor.pay24.Pay24Application;
import com.leinardi.android.speeddial.FabWithLabelView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The home screen's speed dial: each action does what its branch says once the device is
 * set up (refresh syncs the settings, extract writes the logs' zip, upload queues the log upload),
 * and every action is refused while it is not.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSpeedDialTest {

    /**
     * Static, so one server on port 8443 lasts across all of the class's tests.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("KEY-1");
        backend.start(8443);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Each round moves the looper clock 100 ms as well as sleeping, so delayed main-thread work
     * runs; 300 rounds give about 30 s.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the dial and taps the action, as the user does. */
    private static void select(NuovoHomeScreen home, int action) {
        // open(false) opens the dial without animation, so the action views can be found and
        // clicked at once.
        home.speedDial.open(false);
        ((FabWithLabelView) home.speedDial.findViewById(action)).getFab().performClick();
        // Idles so the click's handlers and any toast have run before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every work item tagged with the worker's class name, finished or not, so one new sync
     * shows as the count growing by exactly one.
     */
    private static int syncs() {
        try {
            List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosByTag(SyncSettingsWorker.class.getName()).get();
            return work.size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static File[] extracted() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "NU-LOGS").listFiles();
        // listFiles returns null when the folder does not exist, which is the case before any
        // extract; that counts as zero files.
        return files != null ? files : new File[0];
    }

    @Test
    public void eachActionDoesItsJobOnceTheDeviceIsSetUpAndIsRefusedBefore() throws Exception {
        Pay24Application app = (Pay24Application) RuntimeEnvironment.getApplication();
        // The screen is built only after the host app has logged the SDK's initialisation event.
        await(() -> app.events.stream().anyMatch(e -> e.startsWith("onLibraryInitialised")));
        // a phone's shared storage, as it is mounted on a device: the extract writes its zip there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NuovoHomeScreen home = Robolectric.buildActivity(NuovoHomeScreen.class).setup().get();

        // A null token is the not-set-up state; the count taken next is the baseline that both
        // refused actions must leave unchanged.
        AuthTokenManager.setToken(null);
        int syncs = syncs();
        select(home, R.id.speed_refresh);
        assertEquals("Uh Oh!! It seems the device is not setup yet.", ShadowToast.getTextOfLatestToast());
        // A refused action also leaves the dial closed after select opened it.
        assertFalse(home.speedDial.isOpen());
        select(home, R.id.speed_extract_logs);
        assertEquals("Uh Oh!! It seems the device is not setup yet.", ShadowToast.getTextOfLatestToast());
        assertEquals(syncs, syncs());
        assertEquals(0, extracted().length);

        AuthTokenManager.setToken("device-token");
        select(home, R.id.speed_refresh);
        // Waits for exactly one more sync than the baseline taken while refused.
        await(() -> syncs() == syncs + 1);

        select(home, R.id.speed_extract_logs);
        assertEquals("Extracting Logs...", ShadowToast.getTextOfLatestToast());
        await(() -> extracted().length == 1);

        select(home, R.id.speed_upload_logs);
        assertEquals("Uploading Logs...", ShadowToast.getTextOfLatestToast());
        // The upload is checked by its unique work name being enqueued, not by the upload
        // finishing.
        await(() -> {
            try {
                return !WorkManager.getInstance(app)
                        .getWorkInfosForUniqueWork("com.fenvelia.mobilock.worker.onetime.LogFileUploadWork").get().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
