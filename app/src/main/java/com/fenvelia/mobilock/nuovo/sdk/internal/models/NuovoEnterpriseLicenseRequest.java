/*
 * Gson request body naming a license provider and, when it can be read, the device's make and
 * model.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class NuovoEnterpriseLicenseRequest {

    @SerializedName("provider_name")
    private final String providerName;

    @SerializedName("make")
    private String make;

    @SerializedName("model")
    private String model;

    /**
     * providerName may be null; make and model are filled from the device.
     */
    public NuovoEnterpriseLicenseRequest( @Nullable String providerName) {
        this.providerName = providerName;

        // Getting the device's make, model
        try {

            // Reads make and model through the SDK's shared context; any failure is only logged
            // and leaves both fields null, so the request is still built.
            DeviceMetrics.Device device = new DeviceMetrics.Device(Nuovo.Companion.instance().context());

            this.make = device.getDeviceMake();
            this.model = device.getDeviceModel();

        } catch (Exception e) {
            AppLog.error(e, "NuovoEnterpriseLicenseRequest # Getting exception while fetching device info");
        }
    }

}
