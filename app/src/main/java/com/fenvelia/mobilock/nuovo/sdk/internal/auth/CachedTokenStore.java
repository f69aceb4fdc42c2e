/*
 * Keeps values in the NuovoPreferences singleton and copies the stored string into a volatile
 * field after each get and set, so every thread sees the last value read.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.auth;

import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences;

import org.jetbrains.annotations.Nullable;

/**
 * Token store backed by the preferences that keeps the last value read in a volatile field.
 */
public final class CachedTokenStore implements TokenStore {
    private volatile String cachedToken;

    @Override
    @Nullable
    public String get(@Nullable String key) {
        NuovoPreferences preferences = NuovoPreferences.INSTANCE;
        if (key == null) {
            throw new NullPointerException();
        }
        // Each call reads preferences again, and the field only records the result; get never
        // returns the field without that read.
        cachedToken = preferences.getString(key);
        return cachedToken;
    }

    @Override
    public void set(@Nullable String key, @Nullable String value) {
        NuovoPreferences.INSTANCE.putValue(key, value);
        NuovoPreferences preferences = NuovoPreferences.INSTANCE;
        if (key == null) {
            throw new NullPointerException();
        }
        this.cachedToken = preferences.getString(key);
    }
}
