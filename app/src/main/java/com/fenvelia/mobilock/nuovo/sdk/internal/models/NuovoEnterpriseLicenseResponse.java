/*
 * Gson response holding a license key and a backward-compatible key, which getEnterpriseKey turns
 * into an EnterpriseLicenseKey for callers.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class NuovoEnterpriseLicenseResponse {

    @SerializedName("key")
    private String licenseKey;

    @SerializedName("backward_compatible_key")
    private String backwardCompatibleLicenseKey;

    public final @NotNull
    EnterpriseLicenseKey getEnterpriseKey() {
        // The same licenseKey fills both the old and current Knox slots; either key may be null if
        // the response lacked it.
        EnterpriseLicenseKey enterpriseLicenseKey = new EnterpriseLicenseKey();
        enterpriseLicenseKey.setKnoxOldKey(licenseKey);
        enterpriseLicenseKey.setKnoxLicenseKey(licenseKey);
        enterpriseLicenseKey.setKnoxBackwardCompatibleLicenseKey(backwardCompatibleLicenseKey);

        return enterpriseLicenseKey;
    }
}
