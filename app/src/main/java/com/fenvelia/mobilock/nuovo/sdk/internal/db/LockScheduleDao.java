package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockSchedule;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface LockScheduleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@Nullable LockSchedule lockSchedule);

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM lock_schedule LIMIT 1")
    @Nullable
    LockSchedule load();

    @Query("DELETE FROM lock_schedule")
    void deleteAll();

    /**
     * Runs the same query as load. On an empty table the implementation raises
     * EmptyResultSetException instead of returning null.
     */
    @Query("SELECT * FROM lock_schedule LIMIT 1")
    @NotNull
    Single<LockSchedule> getScheduleSingle();
}
