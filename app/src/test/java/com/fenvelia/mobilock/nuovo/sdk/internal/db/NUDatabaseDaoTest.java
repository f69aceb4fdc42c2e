/*
 * Exercises the NUDatabase DAOs against an in-memory Room database built fresh for each test. The
 * first test covers settings, app config and used-code round trips and deletes. The second covers
 * the seen and unseen message queries and the lookups for the lock schedule and its analytics.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.EmptyResultSetException;
import androidx.room.Room;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.AppConfig;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockScheduleAnalytics;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.UsedCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NUDatabaseDaoTest {
    private NUDatabase db;

    @Before
    public void open() {
        // Being in memory, nothing persists between tests. allowMainThreadQueries lets the
        // blocking DAO calls run on the test thread, which Room otherwise refuses.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), NUDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void storedDataRoundTripsThroughTheDaos() {
        SyncSettings settings = new SyncSettings();
        // A locked state and two FRP ids are stored. The row reads back as locked, with the ids as
        // an array and the unset IMSI numbers as null.
        settings.setState(SyncSettings.LOCK_DEVICE);
        settings.mFrpIds = new ArrayList<>(Arrays.asList("frp-1", "frp-2"));
        db.settingsDao().insert(settings);
        SyncSettings stored = db.settingsDao().getSettings();
        assertTrue(stored.isLocked());
        assertArrayEquals(new String[]{"frp-1", "frp-2"}, stored.getFRPIds());
        assertNull(stored.getMappedImsiNumbers());
        // Inserting the read row again with the unlocked state makes both observe queries see it
        // unlocked, with the same id.
        stored.setState(SyncSettings.UNLOCK_DEVICE);
        db.settingsDao().insert(stored);
        assertFalse(db.settingsDao().observeSettingsSingle().blockingGet().isLocked());
        assertEquals(stored.getId(), db.settingsDao().observeSettings().blockingGet().getId());

        db.appConfigDao().insert(new AppConfig("https://old.example", null, null, null, false, -1));
        db.appConfigDao().insert(new AppConfig("https://new.example", null, null, null, false, -1));
        // Of the two configs, getConfig yields the later one, and getHost gives only its host part
        // without the scheme.
        assertEquals("new.example", db.appConfigDao().getConfig().blockingGet().getHost());

        UsedCodes code = new UsedCodes();
        code.mCode = "4711";
        db.usedCodesDao().insert(code);
        assertEquals("4711", db.usedCodesDao().getAll().get(0).mCode);

        db.settingsDao().deleteSettings();
        db.appConfigDao().deleteAll();
        // After the deletes, these queries yield null rather than an error, unlike
        // getScheduleSingle below.
        assertNull(db.settingsDao().observeSettings().blockingGet());
        assertNull(db.appConfigDao().getConfig().blockingGet());
    }

    @Test
    public void seenRulesAndScheduleLookups() {
        db.messagesDao().insert(message("m1"));
        db.messagesDao().insert(message("m2"));
        // Messages are inserted without a seen time, so both count as unseen.
        assertEquals(2, db.messagesDao().countUnseen());
        assertEquals(2, db.messagesDao().getUnseenMessages().blockingFirst().size());
        assertTrue(db.messagesDao().getSeenMessages().blockingFirst().isEmpty());

        // Every unseen message is stamped with this time, so the unseen count drops to zero and
        // the seen list holds both.
        db.messagesDao().markSeenAt("1700000000");
        assertEquals(0, db.messagesDao().countUnseen());
        assertEquals("1700000000", db.messagesDao().getSeenMessages().blockingFirst().get(1).seenAt());
        // getAllMessages lists m2, the later insert, first, and getMessages(1) returns only one
        // row.
        assertEquals("m2", db.messagesDao().getAllMessages().blockingGet().get(0).id());
        assertEquals(1, db.messagesDao().getMessages(1).blockingGet().size());
        // An unknown id completes empty instead of failing.
        assertTrue(db.messagesDao().getMessageById("m3").isEmpty().blockingGet());

        // On an empty table the Single form fails with EmptyResultSetException.
        db.lockScheduleDao().getScheduleSingle().test().assertError(EmptyResultSetException.class);
        db.lockScheduleAnalyticsDao().insert(new LockScheduleAnalytics("s1", "month end", 1L, 0));
        db.lockScheduleAnalyticsDao().insert(new LockScheduleAnalytics("s1", "month end", 2L, 1));
        db.lockScheduleAnalyticsDao().insert(new LockScheduleAnalytics("s2", "week end", 3L, 1));
        // s1 has rows at 1 with status 0 and at 2 with status 1. The last item is the one at 2,
        // the status-0 lookup gives 1, and s2 has no status-0 row, so its lookup is null.
        assertEquals(2L, db.lockScheduleAnalyticsDao().getLastItemById("s1").getDateTime());
        assertEquals(1L, db.lockScheduleAnalyticsDao().getByScheduleIdAndStatus("s1", 0).getDateTime());
        assertNull(db.lockScheduleAnalyticsDao().getByScheduleIdAndStatus("s2", 0));
    }

    /**
     * Builds a message with only its id set.
     */
    private static Message message(String id) {
        Message message = new Message();
        message.setId(id);
        return message;
    }
}
