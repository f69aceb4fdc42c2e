package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import org.jetbrains.annotations.Nullable;

/**
 * Answer of the sign-in call: the device's auth token, which every later call carries.
 */
public final class CheckInResponse {

    private String token;

    @Nullable
    public final String token() {
        return token;
    }
}
