/*
 * Immutable wrapper passing a possibly null SyncSettings between components, with no Retrofit
 * response attached.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.event;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;

import org.jetbrains.annotations.Nullable;

/**
 * Holds {@link SyncSettings}.
 */
public final class SyncSettingsHolder {
    private final SyncSettings syncSettings;

    public SyncSettingsHolder(@Nullable SyncSettings syncSettings) {
        this.syncSettings = syncSettings;
    }

    @Nullable
    public final SyncSettings getSyncSettings() {
        return syncSettings;
    }
}
