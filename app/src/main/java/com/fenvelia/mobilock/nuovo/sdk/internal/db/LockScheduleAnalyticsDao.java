/*
 * Room DAO contract for the lock_schedule_analytics table, covering replace-on-conflict insert,
 * full read, full delete and two single-row lookups by schedule id. Every method is synchronous
 * and returns plain objects or null, so callers must run it off the main thread.
 * LockScheduleAnalyticsDaoImpl shows how these queries bind and map rows.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockScheduleAnalytics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface LockScheduleAnalyticsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@Nullable final LockScheduleAnalytics analytics);

    @Query("SELECT * FROM lock_schedule_analytics")
    @NotNull
    List<LockScheduleAnalytics> getAll();

    @Query("DELETE FROM lock_schedule_analytics")
    void deleteAll();

    /**
     * With several matching rows, LIMIT 1 without ORDER BY picks whichever row SQLite reaches
     * first.
     */
    @Query("SELECT * FROM lock_schedule_analytics WHERE schedule_unique_id=:id AND status=:status LIMIT 1")
    @Nullable
    LockScheduleAnalytics getByScheduleIdAndStatus(@NotNull String id, int status);

    /**
     * This returns the matching row with the highest id.
     */
    @Query("SELECT * FROM lock_schedule_analytics WHERE schedule_unique_id=:id ORDER BY id DESC LIMIT 1")
    @Nullable
    LockScheduleAnalytics getLastItemById(@NotNull String id);

}
