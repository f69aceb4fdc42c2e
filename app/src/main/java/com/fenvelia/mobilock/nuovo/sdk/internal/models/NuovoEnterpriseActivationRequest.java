/*
 * Gson request body reporting two flags, device-owner status and SDK activation, under snake_case
 * keys.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import com.google.gson.annotations.SerializedName;

public final class NuovoEnterpriseActivationRequest {

    @SerializedName("is_device_owner")
    private boolean isDeviceOwner;

    @SerializedName("sdk_activated")
    private boolean sdkActivated;
}
