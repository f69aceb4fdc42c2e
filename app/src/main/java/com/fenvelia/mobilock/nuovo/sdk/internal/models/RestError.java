package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import org.jetbrains.annotations.Nullable;

/**
 * Error body of a failed call, {"error": "..."}.
 */
public final class RestError {

    private String error;

    @Nullable
    public final String getErrorMessage() {
        return error;
    }
}
