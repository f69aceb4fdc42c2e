/*
 * Room data access for the settings table; writes replace conflicting rows, and each read query
 * takes at most one row.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;

import io.reactivex.Single;
import io.reactivex.Maybe;

@Dao
public interface SyncSettingsDao {

    /**
     * REPLACE overwrites a row whose primary key conflicts instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@Nullable SyncSettings syncSettings);

    @Query("DELETE FROM settings")
    void deleteSettings();

    /**
     * Synchronous read; returns null when the table is empty.
     */
    @Nullable
    @Query("SELECT * FROM settings LIMIT 1")
    SyncSettings getSettings();

    @NonNull
    @Query("SELECT * FROM settings LIMIT 1")
    Single<SyncSettings> observeSettingsSingle();

    /**
     * Maybe completes empty when no row exists, unlike the Single above.
     */
    @NonNull
    @Query("SELECT * FROM settings LIMIT 1")
    Maybe<SyncSettings> observeSettings();
}
