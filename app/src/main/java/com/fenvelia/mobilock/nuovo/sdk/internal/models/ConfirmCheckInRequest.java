package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import org.jetbrains.annotations.Nullable;

/**
 * Body of the confirm check-in call: {"device": DeviceInfo}.
 */
public final class ConfirmCheckInRequest {

    private final DeviceInfo device;

    public ConfirmCheckInRequest(@Nullable DeviceInfo device) {
        this.device = device;
    }
}
