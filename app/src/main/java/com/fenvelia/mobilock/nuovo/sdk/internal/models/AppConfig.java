package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.net.URI;

/**
 * The stored server config: one row, kept under a fixed id so that each insert replaces it.
 */
@Entity(tableName = "config")
public final class AppConfig {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String mId = "config";

    @ColumnInfo(name = "base_url")
    public String mBaseURL;

    @ColumnInfo(name = "qr_code_key")
    public String mKey;

    @ColumnInfo(name = "raw")
    public String mRaw;

    @ColumnInfo(name = "auto_enroll")
    public boolean mAutoEnroll;

    public AppConfig() {
    }

    /**
     * A null id takes the number as the row's id, e.g. -1 gives "-1".
     */
    @Ignore
    public AppConfig(String baseURL, String key, String raw, String id, boolean autoEnroll, int number) {
        mBaseURL = baseURL;
        mKey = key;
        mRaw = raw;
        mId = id != null ? id : String.valueOf(number);
        mAutoEnroll = autoEnroll;
    }

    public String baseURL() {
        return mBaseURL;
    }

    public String getHost() {
        return URI.create(mBaseURL).getHost();
    }
}
