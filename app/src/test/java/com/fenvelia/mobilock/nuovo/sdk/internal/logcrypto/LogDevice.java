package com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.logfile.LogFileManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.CheckInRequest;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceInfo;
import com.jalrenor.pay24.Pay24Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backend.BackendServer;

/**
 * The log and licence tests' device: the SDK as the app starts it, online, signed in to the
 * backend stand-in (on the port the manifest's server_url names).
 */
public final class LogDevice {

    public final BackendServer backend = new BackendServer("LOGS-1");
    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendServer.Device device;

    public LogDevice() throws Exception {
        backend.start(8443);
        await(LogDevice::started);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "logs-device-1");
        // off the main thread, as the SDK's own calls run (the request reads the stored config)
        String token = Executors.newSingleThreadExecutor().submit(() -> Nuovo.instance().api$app_fullsdkRelease()
                .checkIn(new CheckInRequest(new DeviceInfo(), false, true, null, "LOGS-1")).execute().body().token()).get();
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

    /**
     * Waits until the log file thread has written every line logged so far, as it has long before
     * a push or the user asks for the logs (that request goes ahead of lines still queued).
     */
    public static void logsWritten() throws Exception {
        Field manager = LogFileManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        new Handler(((LogFileManager) manager.get(null)).getLooper()).post(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** All the entries of a zip, as text. */
    public static String unzip(InputStream in) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                zip.transferTo(out);
                text.append(out.toString(StandardCharsets.UTF_8.name()));
            }
        }
        return text.toString();
    }
}
