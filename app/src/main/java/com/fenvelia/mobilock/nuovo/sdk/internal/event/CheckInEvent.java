/*
 * Event wrapping a check-in result. It is built either from a parsed CheckInResponse or from a raw
 * Retrofit response whose body is pulled out. getToken reads the token from whichever was given.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.event;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.CheckInResponse;

import org.jetbrains.annotations.Nullable;

import retrofit2.Response;

/**
 * Event holding a {@link com.fenvelia.mobilock.nuovo.sdk.internal.models.CheckInResponse}.
 * <p>
 * CheckInResponse contains the current token.
 */
public final class CheckInEvent extends BaseResponse {

    private final CheckInResponse checkInResponse;

    public CheckInEvent(@Nullable final CheckInResponse checkInResponse) {
        // No raw response exists on this path, so getResponse returns null.
        super(null);
        this.checkInResponse = checkInResponse;
    }

    public CheckInEvent(@Nullable final Response<CheckInResponse> response) {
        super(response);
        // A null response, or a response with no body, leaves checkInResponse null, so getToken
        // then returns null.
        this.checkInResponse = null != response ? response.body() : null;
    }

    @Nullable
    public final String getToken() {
        return null != checkInResponse ? checkInResponse.token() : null;
    }
}
