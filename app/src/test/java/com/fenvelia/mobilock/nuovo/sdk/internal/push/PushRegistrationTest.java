package com.fenvelia.mobilock.nuovo.sdk.internal.push;

import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvelia.mobilock.nuovo.sdk.internal.push.PushRegistrar.PushToken;
import com.fenvelia.mobilock.nuovo.sdk.internal.push.PushRegistrar.RegistrarType;

import com.jalrenor.pay24.Pay24Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import me.pushy.sdk.Pushy;
import rx.observers.TestSubscriber;

/** After enrolment the device registers for push and the server gets its token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Pay24Application.class)
public class PushRegistrationTest {

    private PushDevice device;

    @After
    public void stopBackend() {
        if (device != null) device.backend.stop();
    }

    @Test
    public void anEnrolledDeviceRegistersForPushAndOnlyATokenIsUploaded() throws Exception {
        device = new PushDevice();
        device.enrol();

        // The registration work starts 30 s after enrolment (WorkManager counts real time).
        for (int i = 0; i < 60 && !device.backend.device(1).info.has("pushy_token"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1000);
        }
        assertEquals(Pushy.register(device.app), device.backend.device(1).info.get("pushy_token").getAsString());
        PushRegistrationManager manager = new PushRegistrationManager(device.app);
        assertTrue(manager.isTokenSynced());

        // A registration that failed (no token) is neither uploaded nor remembered as synced.
        device.backend.device(1).info.remove("pushy_token");
        manager.setTokenSynced(false);
        TestSubscriber<Object> none = new TestSubscriber<>();
        manager.syncPushToken(new PushToken(RegistrarType.PUSHY, null)).subscribe(none);
        none.assertNoValues();
        assertFalse(manager.isTokenSynced());
        assertFalse(device.backend.device(1).info.has("pushy_token"));

        // A token of another kind goes as the GCM id (synced off the main thread, as the
        // registration work syncs it: the request reads the stored config through Room).
        TestSubscriber<Object> fcm = new TestSubscriber<>();
        offMain(() -> manager.syncPushToken(new PushToken(RegistrarType.FCM, "fcm-1"))).subscribe(fcm);
        fcm.assertValueCount(1);
        assertEquals("fcm-1", device.backend.device(1).info.get("gcm_id").getAsString());
    }
}
