package com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.R;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal;
import com.fenvelia.mobilock.nuovo.sdk.internal.event.SyncSettingsHolder;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.fenvelia.mobilock.nuovo.sdk.internal.sync2.WebAppFragment;
import com.jalrenor.pay24.Pay24Application;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The home web app: the fragment the home screen shows loads the stored settings' home page
 * into the SDK's web view and loads it again when new settings are posted; the cache helper loads
 * it in its own engine; the container swaps the page for the offline panel on an error.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWebAppTest {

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

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // the screen's frames run as the clock moves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Stores the settings as a sync does (off the main thread, where Room works). */
    private static SyncSettings store(String homePage) throws Exception {
        SyncSettings settings = new SyncSettings();
        settings.mDeviceState = SyncSettings.LOCK_DEVICE;
        settings.mHomepageURL = homePage;
        Executors.newSingleThreadExecutor().submit(() -> {
            ((NuovoInternal) Nuovo.instance()).database$app_fullsdkRelease().settingsDao().deleteSettings();
            ((NuovoInternal) Nuovo.instance()).database$app_fullsdkRelease().settingsDao().insert(settings);
        }).get();
        return settings;
    }

    @Test
    public void theHomePageIsShownReloadedOnNewSettingsAndPreloaded() throws Exception {
        Pay24Application app = (Pay24Application) RuntimeEnvironment.getApplication();
        await(() -> app.events.stream().anyMatch(e -> e.startsWith("onLibraryInitialised")));
        store("https://pay.example/home");

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, WebAppFragment.Companion.newInstance()).commitNow();
        WebAppEngine engine = home.findViewById(R.id.webAppEngine);
        await(() -> "https://pay.example/home".equals(shadowOf(engine).getLastLoadedUrl()));

        SyncSettings changed = store("https://pay.example/due");
        ((NuovoInternal) Nuovo.instance()).bus$app_fullsdkRelease().postSticky(new SyncSettingsHolder(changed));
        await(() -> "https://pay.example/due".equals(shadowOf(engine).getLastLoadedUrl()));

        WebAppCacheHelper.INSTANCE.loadPageForStoreCache$app_fullsdkRelease(changed);
        shadowOf(Looper.getMainLooper()).idle();
        Field cached = WebAppCacheHelper.class.getDeclaredField("webAppEngine");
        cached.setAccessible(true);
        assertEquals("https://pay.example/due", shadowOf((WebAppEngine) cached.get(WebAppCacheHelper.INSTANCE)).getLastLoadedUrl());

        // A failed load shows the offline panel in the page's place; a retry hides it.
        WebAppContainer container = home.findViewById(R.id.webAppContainer);
        container.onError(-2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.offlineContainer).getVisibility());
        assertEquals(View.GONE, engine.getVisibility());
        home.findViewById(R.id.offlineContainer).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.offlineContainer).getVisibility());
    }
}
