package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;

import i.a.k0;
import i.a.s;

@Dao
public interface SyncSettingsDao {

    /**
     * A row with a conflicting key replaces the stored one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSettings(@Nullable SyncSettings syncSettings);

    @Query("DELETE FROM settings")
    void deleteSettings();

    /**
     * Reads only the first row, or null when the table is empty.
     */
    @Nullable
    @Query("SELECT * FROM settings LIMIT 1")
    SyncSettings getSettings();

    @NonNull
    @Query("SELECT * FROM settings LIMIT 1")
    k0<SyncSettings> observeSettingsSingle();

    @NonNull
    @Query("SELECT * FROM settings LIMIT 1")
    s<SyncSettings> observeSettings();
}
