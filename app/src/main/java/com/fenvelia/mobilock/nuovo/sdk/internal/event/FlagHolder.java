package com.fenvelia.mobilock.nuovo.sdk.internal.event;

/**
 * The constructor argument is discarded, so instances carry no state at all.
 */
public final class FlagHolder {
    /**
     * @param flag not stored
     */
    public FlagHolder(boolean flag) {
    }
}
