package com.fenvelia.mobilock.nuovo.sdk.internal.event;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message;

import org.jetbrains.annotations.NotNull;

/**
 * Event carrying a {@link Message}.
 * A getter is provided for consuming the original instance of the message.
 */
public final class MessageEvent {
    private final Message message;

    /**
     * Stored as given, so getMessage() returns this same instance.
     */
    public MessageEvent(@NotNull Message message) {
        this.message = message;
    }

    @NotNull
    public final Message getMessage() {
        return message;
    }
}
