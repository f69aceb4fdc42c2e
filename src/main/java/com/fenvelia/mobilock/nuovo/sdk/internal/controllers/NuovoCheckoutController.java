package com.fenvelia.mobilock.nuovo.sdk.internal.controllers;

import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import i.a.d1.b.i0;

public enum NuovoCheckoutController {
    INSTANCE;

    /**
     * Exceptions raised while starting the reset are logged and not rethrown. The caller therefore
     * returns normally and the push ack still follows.
     */
    public final void die() {
        AppLog.Companion.warn("Received Death orders, Killing self");
        try {
            i0<Boolean> reset = ComplianceManager.INSTANCE.resetDevice();
            reset.b(i.a.d1.m.b.b()).y().i(DeviceDeletedCallback.INSTANCE);
        } catch (Exception exception) {
            AppLog.Companion.error(exception, "Exception while resetting device:");
        }
    }
}
