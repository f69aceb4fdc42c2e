/*
 * Abstract holder for the Retrofit response an event came from; subclasses pass null when they are
 * built from an already parsed body instead.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.event;

import org.jetbrains.annotations.Nullable;

import retrofit2.Response;

/**
 * Base for events built from a Retrofit response.
 */
public abstract class BaseResponse {
    @Nullable
    private final Response<?> response;

    public BaseResponse(@Nullable final Response<?> response) {
        this.response = response;
    }

    @Nullable
    public final Response<?> getResponse() {
        return response;
    }
}
