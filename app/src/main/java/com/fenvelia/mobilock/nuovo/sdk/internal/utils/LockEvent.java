/*
 * Names the causes of lock and unlock, each carrying a lowercase string code that getValue
 * returns.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.utils;

import org.jetbrains.annotations.NotNull;

public enum LockEvent {
    ADMIN_LOCKED("admin_lock"), ADMIN_UNLOCKED("admin_unlock"), SIM_SWAP_LOCK("sim_swap_lock"), SIM_SWAP_UNLOCK("sim_swap_unlock"), SCHEDULER_LOCK("scheduler_auto_lock"), SCHEDULER_UNLOCK("scheduler_auto_unlock"), UNLOCK_BY_CODE("unlock_by_code"), UNKNOWN("unknown");

    @NotNull
    private String value;

    LockEvent(final String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    /**
     * Replaces the code for every user of this constant, since enum constants are shared
     * singletons.
     */
    public final void setValue(@NotNull String value) {
        this.value = value;
    }
}
