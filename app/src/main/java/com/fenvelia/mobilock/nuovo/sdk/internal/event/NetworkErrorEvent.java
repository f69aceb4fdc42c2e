/*
 * Error event for a network-level failure, carrying only the cause. An HttpException cause is
 * still picked up by ErrorEvent.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.event;

import org.jetbrains.annotations.Nullable;

public final class NetworkErrorEvent extends ErrorEvent {

    /**
     * @param cause Exception
     */
    public NetworkErrorEvent(@Nullable Throwable cause) {
        super(cause, null);
    }
}
