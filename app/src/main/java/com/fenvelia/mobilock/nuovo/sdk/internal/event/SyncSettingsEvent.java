/*
 * Event wrapping sync settings, built either from an already parsed SyncSettings or from a
 * Retrofit response whose body is taken as the settings.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.event;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;

import org.jetbrains.annotations.Nullable;

import retrofit2.Response;

/**
 * An Event holding {@link SyncSettings}.
 */
public final class SyncSettingsEvent extends BaseResponse {

    private final SyncSettings syncSettings;

    public SyncSettingsEvent(@Nullable final SyncSettings syncSettings) {
        // No raw response exists on this path, so getResponse returns null.
        super(null);
        this.syncSettings = syncSettings;
    }


    public SyncSettingsEvent(@Nullable final Response<SyncSettings> response) {
        super(response);
        // A null response, or one without a body, leaves syncSettings null for consumers to
        // handle.
        this.syncSettings = null != response ? response.body() : null;
    }

    @Nullable
    public final SyncSettings getSyncSettings() {
        return syncSettings;
    }
}
