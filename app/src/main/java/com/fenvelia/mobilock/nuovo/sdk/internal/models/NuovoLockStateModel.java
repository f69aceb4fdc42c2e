/*
 * Immutable lock-state payload pairing an integer client state with an optional reason, serialized
 * by Gson as client_state and device_state_reason.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class NuovoLockStateModel {

    @SerializedName("client_state")
    private final int state;

    @SerializedName("device_state_reason")
    private final String reason;

    public NuovoLockStateModel(int state, @Nullable String reason) {
        this.state = state;
        this.reason = reason;
    }
}
