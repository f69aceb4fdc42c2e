/*
 * Follows reminder messages from push to screen against one shared backend. push runs
 * MessagePushHandler off the main thread with the JSON in a bundle. The test checks that the SDK
 * posts a notification whose tap opens NuovoRemindersActivity. It then opens that screen and
 * checks the list rows, the removed notification and the unseen count. Stored messages are deleted
 * at the start, and again mid-test to check the empty row. At the end a host listener that accepts
 * reminders is installed, to show that a taken message is stored but not notified. All Room access
 * goes through offMain.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvelia.mobilock.nuovo.sdk.EnrollmentStatus;
import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.NuovoEventListener;
import com.fenvelia.mobilock.nuovo.sdk.R;
import com.fenvelia.mobilock.nuovo.sdk.internal.DialogEventBridge;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal;
import com.fenvelia.mobilock.nuovo.sdk.internal.commands.MessagePushHandler;
import com.fenvelia.mobilock.nuovo.sdk.internal.db.MessageDao;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message;
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities.NuovoRemindersActivity;
import com.jalrenor.pay24.Pay24Application;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Reminders: a "nuovo.message" push is stored and handed to the host's listener; when the
 * listener declines it the SDK notifies, and the notification opens the reminders screen, which
 * lists the stored messages newest first and marks them seen.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Static, started once before and stopped once after all tests in the class.
     */
    private static BackendServer backend;
    /**
     * Set at the start of the test; heard reads its event list.
     */
    private Pay24Application app;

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
     * Up to 300 rounds of 100 ms each, then a final assert so a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // the screen's frames run as the clock moves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Prefix match, so an event counts whenever its string starts with the given name.
     */
    private boolean heard(String event) {
        for (String e : app.events) {
            if (e.startsWith(event)) return true;
        }
        return false;
    }

    /** Runs on a worker thread, as the SDK does (Room refuses the main thread). */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // Each call makes a new single-thread executor and blocks on get, so steps run in order
        // and a failure in the work is rethrown here wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static MessageDao messages() {
        // Goes through the SDK's internal database accessor, so the test reads the same store the
        // handler writes.
        return ((NuovoInternal) Nuovo.instance()).database$app_fullsdkRelease().messagesDao();
    }

    /** As the push receiver does. */
    private static void push(String json) throws Exception {
        // The JSON goes under the message key, the bundle form the handler reads.
        Bundle bundle = new Bundle();
        bundle.putString("message", json);
        offMain(() -> {
            new MessagePushHandler().execute(RuntimeEnvironment.getApplication(), bundle, null);
            return null;
        });
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aMessageIsNotifiedAndTheRemindersScreenListsItNewestFirstAndMarksItSeen() throws Exception {
        app = (Pay24Application) RuntimeEnvironment.getApplication();
        await(() -> heard("onLibraryInitialised"));
        // Cleared first so the counts and rows below see only this test's messages.
        offMain(() -> {
            messages().deleteAll();
            return null;
        });
        push("{\"body\":\"Pay <b>today</b>\",\"sender\":{\"name\":\"lender\"},\"sent_at\":\"1700000000\"}");
        // Its sent_at is 3600 seconds (one hour) after the first, so it must be listed first.
        push("{\"body\":\"Second notice\",\"sender\":{\"name\":\"lender\"},\"sent_at\":\"1700003600\"}");
        // Waits until the host listener has been offered the reminder before looking for the
        // notification.
        await(() -> heard("postNewReminder"));
        await(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());

        // The host's listener declined it, so the SDK notified; the notification opens the screen.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The sender name lender appears capitalised as Lender in the title.
        assertEquals("New message from Lender", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NuovoRemindersActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        NuovoRemindersActivity screen = Robolectric.buildActivity(NuovoRemindersActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Both the adapter count and the laid-out children must reach 2, because text reads child
        // views, which exist only after layout.
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Second notice", text(list, 0, R.id.content));
        // The bold tags in the first body do not appear in the shown text.
        assertEquals("Pay today", text(list, 1, R.id.content));
        assertEquals("Lender", text(list, 1, R.id.sender));
        // The sent_at seconds are shown as a formatted date, so only a substring is checked.
        assertTrue(text(list, 1, R.id.sent_at).contains("2023"));
        // Showing the list dismisses the notification and marks the messages seen.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // Polled through Room until no unseen message remains.
        await(() -> unseen() == 0);

        offMain(() -> {
            messages().deleteAll();
            return null;
        });
        // With no messages the adapter shows a single row holding the no-messages text, so an
        // empty store gives a count of 1, not 0.
        await(() -> list.getAdapter().getItemCount() == 1
                && text(list, 0, R.id.content).equals(screen.getString(R.string.nuovo_no_messages)));

        // A message the host's listener takes is stored but not notified by the SDK.
        DialogEventBridge.INSTANCE.initialize(new NuovoEventListener() {
            @Override public Intent onDeviceLocked() { return null; }
            @Override public void onDeviceUnLocked() {}
            @Override public boolean onEnrollmentStatusUpdated(EnrollmentStatus status) { return true; }
            @Override public void onLibraryInitialised() {}
            // Returning true from postNewReminder is the host taking the reminder, after which the
            // SDK must post no notification.
            @Override public boolean postNewReminder(Message message) { return true; }
        });
        // This message has no sender object and is still stored, as the unseen count of 1 shows.
        push("{\"body\":\"Handled by the host\",\"sent_at\":\"1700000000\"}");
        await(() -> unseen() == 1);
        // Idles once more so any notification posted from main-thread work has appeared before
        // checking that none exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /**
     * Counts unseen messages off the main thread, wrapping failures so the call can be used inside
     * await.
     */
    private static int unseen() {
        try {
            return offMain(() -> messages().countUnseen());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a TextView from a laid-out row by position, so row 0 is the first item shown.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
