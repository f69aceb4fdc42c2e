package com.fenvelia.mobilock.nuovo.sdk.internal.auth;

import org.jetbrains.annotations.Nullable;

/**
 * Interface used to store the token value based on the set key.
 */
public interface TokenStore {

    /**
     * Get a value from the store based on the provided key.
     */
    @Nullable
    String get(@Nullable String key);

    /**
     * Set a value in the store as the token for the provided key.
     */
    void set(@Nullable String key, @Nullable String token);
}
