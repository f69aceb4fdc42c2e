/*
 * Resets device compliance when a delete order arrives. die runs ComplianceManager.reset on the IO
 * scheduler and turns its errors into completion, so DeviceDeletedCallback is reached either way.
 * Exceptions thrown while the chain is being built are only logged.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.controllers;

import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;


public enum NuovoCheckoutController {
    INSTANCE;

    public final void die() {
        AppLog.warn("Received Death orders, Killing self");
        try {
            ComplianceManager.INSTANCE.reset().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).onErrorComplete().subscribe(DeviceDeletedCallback.INSTANCE);
        } catch (Exception exception) {
            AppLog.error(exception, "Exception while resetting device:");
        }
    }
}
