package com.fenvelia.mobilock.nuovo.sdk.internal.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.event.GenericErrorEvent;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.CheckInRequest;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.CheckInResponse;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceInfo;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoLockStateModel;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoLockStateRequest;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoPingRequest;
import com.google.gson.JsonObject;
import com.jalrenor.pay24.Pay24Application;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

/**
 * The REST layer every server job rests on, through the client NuovoInternal builds when the host
 * starts the SDK (interceptor, auth header, Gson naming policy, RxJava 1 adapter), against the
 * backend stand-in over HTTPS, trusted through the trust store the build gives the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class RestApiTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("CODE-7");
        backend.start(8443); // the port of the manifest's server_url
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void signInGivesTheTokenLaterCallsCarryAndABadTokenGets401() throws Exception {
        Pay24Application app = (Pay24Application) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 300 && !app.events.contains("onLibraryInitialised"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // a device has an Android id, which Robolectric leaves unset
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "rest-device");
        // the SDK makes its calls on worker threads, where Room may read the stored config
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            calls(Nuovo.instance().api$app_fullsdkRelease());
            return null;
        }).get();
    }

    private void calls(RestApi api) throws Exception {

        // A wrong code is refused, and the error body reads as the SDK's RestError.
        Response<CheckInResponse> refused = api.checkIn(new CheckInRequest(new DeviceInfo(), false, true, null, "WRONG")).execute();
        assertEquals(422, refused.code());
        assertEquals("unknown enrollment code", new GenericErrorEvent(new HttpException(refused)).getErrorMessage());

        // Sign-in with a known code: the token, stored as CheckInWorker stores it, goes on every later call.
        Response<CheckInResponse> signIn = api.checkIn(new CheckInRequest(new DeviceInfo(), false, true, null, "CODE-7")).execute();
        assertEquals(200, signIn.code());
        assertNotNull(signIn.body().token());
        AuthTokenManager.setToken(signIn.body().token());
        BackendServer.Device device = backend.device(1);

        // Snake-case request keys reach the server; its settings come back as SyncSettings.
        assertEquals(200, api.updateLockState("android-id", new NuovoLockStateRequest(new NuovoLockStateModel(1, "overdue"))).execute().code());
        assertEquals("overdue", device.lockStates.get(0).get("device_state_reason").getAsString());
        assertFalse(api.syncSettings().execute().body().isLocked());
        JsonObject lock = new JsonObject();
        lock.addProperty("device_state", 1);
        backend.changeSettings(device.id, lock);
        assertTrue(api.syncSettings().execute().body().isLocked());

        // The RxJava 1 adapter: pending jobs come as an Observable.
        JsonObject job = new JsonObject();
        job.addProperty("job_type", "nuovo.awake");
        backend.queueJob(device.id, job);
        assertEquals(1, api.getPendingPush().toBlocking().first().size());

        // A token the server does not know gets the 401 the workers handle.
        AuthTokenManager.setToken("not-a-token");
        assertEquals(401, api.nuovoPing(new NuovoPingRequest(true)).execute().code());
        assertTrue(device.pings.isEmpty());
    }
}
