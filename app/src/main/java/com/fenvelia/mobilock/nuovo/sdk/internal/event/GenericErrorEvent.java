/*
 * Error event for a general failure, carrying only a cause and no explicit HttpException.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.event;

import org.jetbrains.annotations.Nullable;

public final class GenericErrorEvent extends ErrorEvent {

    public GenericErrorEvent(@Nullable Throwable cause) {
        super(cause, null);
    }
}
