/*
 * Writes a version 7 database file by hand, with settings, config and messages tables and one
 * message row. It then opens the file through NUDatabase.getDatabase and checks, on another
 * thread, that the database is now at version 8, the row survived, and the lock schedule,
 * analytics and used-code tables accept and return data. forgetDatabase clears the shared instance
 * both before and after, so each opening reads the file anew.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockSchedule;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockScheduleAnalytics;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.UsedCodes;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.NuovoConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NUDatabaseMigrationTest {

    @After
    public void forgetDatabase() throws Exception {
        // Called with no context, and the null check covers there being no instance yet.
        NUDatabase db = NUDatabase.getDatabase(null);
        if (db != null) {
            db.close();
        }
        // The private static sInstance is reset by reflection so that the next getDatabase call
        // builds a new database.
        Field instance = NUDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void version7DatabaseOpensAtVersion8WithItsRowAndTheNewTables() throws Exception {
        // Without this, an instance left by an earlier test could be returned, one opened before
        // the version 7 file exists.
        forgetDatabase();
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath(NuovoConstants.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase v7 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old schema is created with raw SQL, so Room's version 8 classes play no part in
        // building the file.
        v7.execSQL("CREATE TABLE `settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `allow_usb_debugging` INTEGER NOT NULL, `allow_safe_mode` INTEGER NOT NULL, `allow_factory_reset` INTEGER NOT NULL, `allow_messaging_app` INTEGER NOT NULL, `allow_outgoing_calls` INTEGER NOT NULL, `device_state` INTEGER NOT NULL, `device_state_reason` TEXT, `frp_id` TEXT, `frp_ids` TEXT, `add_account` TEXT NOT NULL, `mapped_imsi_numbers` TEXT, `ping_duration` INTEGER NOT NULL, `hide_agent` INTEGER NOT NULL, `homepage_url` TEXT, `persist_do_state` INTEGER NOT NULL, `lock_on_sim_swap` INTEGER NOT NULL)");
        v7.execSQL("CREATE TABLE `config` (`id` TEXT NOT NULL, `base_url` TEXT, `qr_code_key` TEXT, `raw` TEXT, `auto_enroll` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        v7.execSQL("CREATE TABLE `messages` (`id` TEXT NOT NULL, `content` TEXT, `sender_id` TEXT, `sender_name` TEXT, `sent_at` TEXT, `seen_at` TEXT, `ack` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        v7.execSQL("INSERT INTO messages (id, content, ack) VALUES ('m1', 'Pay by Friday', 0)");
        // The version number Room compares against its own is what makes it run the 7 to 8
        // migration on open.
        v7.setVersion(7);
        v7.close();

        NUDatabase db = NUDatabase.getDatabase(context);

        // Queries run off the test thread, because this database is not built to allow main-thread
        // queries. get() rethrows any failed assertion, wrapped in an ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> {
            // Opening the writable database forces the migration, and the version it then reports
            // must be 8.
            assertEquals(8, db.getOpenHelper().getWritableDatabase().getVersion());
            assertEquals("Pay by Friday", db.messagesDao().getMessageById("m1").blockingGet().content());
            LockSchedule schedule = new LockSchedule();
            schedule.mName = "month end";
            // Insert and load succeeding shows the migrated file has the lock schedule table, and
            // the same holds for the analytics and used-code tables below.
            db.lockScheduleDao().insert(schedule);
            assertEquals("month end", db.lockScheduleDao().load().getName());
            db.lockScheduleAnalyticsDao().insert(new LockScheduleAnalytics("s1", "month end", 10L, 0));
            assertEquals(10L, db.lockScheduleAnalyticsDao().getLastItemById("s1").getDateTime());
            UsedCodes code = new UsedCodes();
            code.mCode = "4711";
            db.usedCodesDao().insert(code);
            assertEquals("4711", db.usedCodesDao().getAll().get(0).mCode);
            return null;
        }).get();
    }
}
