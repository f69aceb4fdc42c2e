/*
 * Unchecked exception for SDK errors, carrying only a message, which may be null.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.utils;

import org.jetbrains.annotations.Nullable;

public final class NuovoException extends java.lang.RuntimeException {

    public NuovoException(@Nullable
                          final java.lang.String message) {
        super(message);
    }
}
