/*
 * Lists SIM states, each holding its own constant name as the string that getValue returns.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.utils;

import org.jetbrains.annotations.NotNull;

public enum SimState {
    ABSENT("ABSENT"),
    READY("READY"),
    LOCKED("LOCKED"),
    IMSI("IMSI"),
    LOADED("LOADED"),
    UNKNOWN("UNKNOWN"),
    NOT_READY("NOT_READY");

    @NotNull
    private final String value;

    SimState(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
