package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import org.jetbrains.annotations.Nullable;

/**
 * Body of the sign-in call: the device's details, its owner and admin state, and the key it
 * enrols with (an enrolment code, or a QR code key).
 */
public final class CheckInRequest {

    private final DeviceInfo device;

    private final boolean isDeviceOwner;

    private final boolean isDeviceAdmin;

    private final String qrCodeKey;

    private final String enrollmentCode;

    public CheckInRequest(@Nullable DeviceInfo device, boolean isDeviceOwner, boolean isDeviceAdmin,
                          @Nullable String qrCodeKey, @Nullable String enrollmentCode) {
        this.device = device;
        this.isDeviceOwner = isDeviceOwner;
        this.isDeviceAdmin = isDeviceAdmin;
        this.qrCodeKey = qrCodeKey;
        this.enrollmentCode = enrollmentCode;
    }
}
