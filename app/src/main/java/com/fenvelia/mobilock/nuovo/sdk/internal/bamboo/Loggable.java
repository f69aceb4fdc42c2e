/*
 * Lets a tree report its minimum priority and whether it logs at all.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.bamboo;

import org.jetbrains.annotations.NotNull;

public interface Loggable {

    @NotNull
    Priority getPriority();

    boolean isEnabled();
}
