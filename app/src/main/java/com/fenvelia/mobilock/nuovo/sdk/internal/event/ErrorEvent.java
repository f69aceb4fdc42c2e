/*
 * Error event that keeps the original Throwable and, when available, the Retrofit HttpException.
 * The constructor settles which HttpException is kept and logs a 401 at once. Subclasses only
 * choose the constructor arguments. getErrorMessage prefers the server's parsed RestError text and
 * falls back to the exception's own message. hasError reports only whether an HttpException is
 * present.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.event;

import com.google.gson.Gson;
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.RestError;

import java.net.HttpURLConnection;

import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

/**
 * Base error event, optionally carrying the HTTP exception returned by Retrofit.
 */
public class ErrorEvent {

    @Nullable
    private final Throwable cause;
    @Nullable
    private HttpException httpException;

    /**
     * @param cause         Exception
     * @param httpException Http Exception returned from retrofit.
     */
    public ErrorEvent(@Nullable Throwable cause, @Nullable HttpException httpException) {
        this.httpException = httpException;

        // A cause that is itself an HttpException overrides the explicit argument, so new
        // ErrorEvent(httpEx, null) still ends with httpException == httpEx.
        if (cause instanceof HttpException) {
            this.httpException = (HttpException) cause;
        }

        this.cause = cause;

        // Runs after both fields are set, because the check reads httpException.
        logUnauthorized();
    }

    /**
     * Logs a 401 (Unauthorized) response received from the server.
     */
    private void logUnauthorized() {
        if (httpException != null) {
            Response<?> response = httpException.response();

            // The message is logged only for a 401 while AuthTokenManager reports no
            // authentication. shouldClearData always returns true, so it never blocks the log.
            if (response != null && response.code() == HttpURLConnection.HTTP_UNAUTHORIZED
                    && shouldClearData()
                    && !AuthTokenManager.INSTANCE.isAuthenticated()) {

                AppLog.log("Attempting to clear data as received 401 as Abstract Error Event");
            }
        }
    }

    public final boolean shouldClearData() {
        return true;
    }

    /**
     * @return throwable saved for later consumption
     */
    @Nullable
    public final Throwable getCause() {
        return cause;
    }

    /**
     * @return httpException from retrofit if available
     */
    @Nullable
    public final HttpException getHttpException() {
        return httpException;
    }

    public final void setHttpException(@Nullable HttpException httpException) {
        this.httpException = httpException;
    }

    @Nullable
    public final String getErrorMessage() {
        // Without an HttpException there is no error body and no message to fall back to.
        if (null == httpException) {
            return null;
        }

        if (null != httpException) {
            //Let's try converting to rest error first..
            try {
                // Reads the error body as JSON into RestError. The OkHttp response body can be
                // consumed only once, so a repeat call may fail to parse and drop to message().
                RestError restError = new Gson().fromJson(null != httpException &&
                                null != httpException.response() &&
                                null != httpException.response().errorBody() ?
                                httpException.response().errorBody().charStream() :
                                null,
                        RestError.class);
                if (restError != null) {
                    return restError.getErrorMessage();
                }
            } catch (Exception ex) {
                // Parse failures are logged and swallowed, so control continues to the plain HTTP
                // message below.
                AppLog.logError(ex, "exp");
            }
        }

        // Reached when parsing threw or produced null. It returns the HTTP reason phrase from the
        // exception.
        if (null != httpException) {
            return httpException.message();
        }

        return null;
    }

    /**
     * @return true if there's a httpException
     */
    public final boolean hasError() {
        // A non-HTTP cause, as passed by GenericErrorEvent or NetworkErrorEvent, still gives false
        // here.
        return httpException != null;
    }
}
