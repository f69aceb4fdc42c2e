/*
 * Declares the SDK's Room database of six tables and one DAO accessor per table. getDatabase
 * builds a single instance lazily under the class lock, from the application context, with the
 * migration list added, and hands the same instance to every later caller.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.AppConfig;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.Converters;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockSchedule;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockScheduleAnalytics;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.UsedCodes;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.NuovoConstants;

/**
 * The SDK's database. Opening an older file upgrades it through RoomDBMigrationHelper's
 * migrations.
 */
@Database(entities = {SyncSettings.class, AppConfig.class, Message.class, LockSchedule.class,
        LockScheduleAnalytics.class, UsedCodes.class}, version = 8)
@TypeConverters(Converters.class)
public abstract class NUDatabase extends RoomDatabase {

    // Written only inside the synchronized block; volatile makes the built instance visible to
    // other threads.
    private static volatile NUDatabase sInstance;

    public abstract SyncSettingsDao settingsDao();

    public abstract AppConfigDao appConfigDao();

    public abstract MessageDao messagesDao();

    public abstract LockScheduleDao lockScheduleDao();

    public abstract LockScheduleAnalyticsDao lockScheduleAnalyticsDao();

    public abstract UsedCodesDao usedCodesDao();

    /**
     * One database per process; null while there is neither a database nor a context to open it.
     */
    public static NUDatabase getDatabase(Context context) {
        synchronized (NUDatabase.class) {
            // With no instance and a null context this returns null; once built, the context
            // argument is ignored.
            if (sInstance == null && context != null) {
                // The application context keeps the database from holding on to an Activity.
                sInstance = Room.databaseBuilder(context.getApplicationContext(), NUDatabase.class, NuovoConstants.DATABASE_NAME)
                        .addMigrations(new RoomDBMigrationHelper(context).getMigrationList())
                        .build();
            }
            return sInstance;
        }
    }
}
