/*
 * Immutable holder for a possibly null value; isEmpty reports true exactly when it is null.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models;

public final class NuovoOptional<M> {

    private final M value;

    public NuovoOptional(M value) {
        this.value = value;
    }

    public final M get() {
        return this.value;
    }

    public final boolean isEmpty() {
        return value == null;
    }
}
