/*
 * Room queries for the config table: read one row, replace on conflict, delete all.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.AppConfig;

import io.reactivex.Maybe;

@Dao
public interface AppConfigDao {
    /**
     * An empty table makes the Maybe complete without a value rather than signal an error.
     */
    @Query("SELECT * FROM config LIMIT 1")
    Maybe<AppConfig> getConfig();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppConfig config);

    @Query("DELETE FROM config")
    void deleteAll();
}
