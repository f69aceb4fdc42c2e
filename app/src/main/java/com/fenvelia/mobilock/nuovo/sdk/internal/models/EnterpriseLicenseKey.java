/*
 * Carries up to three licence key strings for a restriction provider's activateLicense; each is
 * set separately and may be null, and only the main key has a getter.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import org.jetbrains.annotations.Nullable;

/**
 * The enterprise licence keys handed to the platform provider to activate.
 */
public final class EnterpriseLicenseKey {

    private String knoxOldKey;

    /**
     * This main key is the one read back through getKnoxLicenseKey.
     */
    private String knoxLicenseKey;

    private String knoxBackwardCompatibleLicenseKey;

    public final void setKnoxOldKey(@Nullable String knoxOldKey) {
        this.knoxOldKey = knoxOldKey;
    }

    @Nullable
    public final String getKnoxLicenseKey() {
        return knoxLicenseKey;
    }

    public final void setKnoxLicenseKey(@Nullable String knoxLicenseKey) {
        this.knoxLicenseKey = knoxLicenseKey;
    }

    public final void setKnoxBackwardCompatibleLicenseKey(@Nullable String knoxBackwardCompatibleLicenseKey) {
        this.knoxBackwardCompatibleLicenseKey = knoxBackwardCompatibleLicenseKey;
    }
}
