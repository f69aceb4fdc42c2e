/*
 * Runs when the compliance reset started by the checkout controller emits a value: posts a
 * device-deleted enrollment event, then resets the app's data.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.controllers;

import com.fenvelia.mobilock.nuovo.sdk.EnrollmentStatus;
import com.fenvelia.mobilock.nuovo.sdk.internal.DialogEventBridge;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils;

import io.reactivex.rxjava3.functions.Consumer;

final class DeviceDeletedCallback<T> implements Consumer<Boolean> {
    /**
     * Stateless shared instance that the checkout controller passes to subscribe.
     */
    public static final DeviceDeletedCallback INSTANCE = new DeviceDeletedCallback();

    DeviceDeletedCallback() {
    }

    @Override
    public final void accept(Boolean bool) {
        // The Boolean argument is ignored, so any emitted value triggers both steps.
        DialogEventBridge.INSTANCE.postEnrollmentEvent(EnrollmentStatus.DEVICE_DELETED);
        DeviceUtils.INSTANCE.resetAppData$app_fullsdkRelease();
    }
}
