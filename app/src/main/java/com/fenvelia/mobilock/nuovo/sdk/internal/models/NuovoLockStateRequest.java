/*
 * Wraps a NuovoLockStateModel under the "device" key, so the lock-state JSON is nested one level
 * deep.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class NuovoLockStateRequest {

    @SerializedName("device")
    private final NuovoLockStateModel device;

    public NuovoLockStateRequest(@NotNull NuovoLockStateModel device) {
        this.device = device;
    }
}
