package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockSchedule;

import i.a.k0;

import o.f.a.d_2;
import o.f.a.e_2;

@Dao
public interface LockScheduleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@e_2 LockSchedule lockSchedule);

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM lock_schedule LIMIT 1")
    @e_2
    LockSchedule getSchedule();

    @Query("DELETE FROM lock_schedule")
    void deleteAll();

    /**
     * Runs the same query as getSchedule. On an empty table the implementation raises
     * EmptyResultSetException instead of returning null.
     */
    @Query("SELECT * FROM lock_schedule LIMIT 1")
    @d_2
    k0<LockSchedule> getScheduleSingle();
}
