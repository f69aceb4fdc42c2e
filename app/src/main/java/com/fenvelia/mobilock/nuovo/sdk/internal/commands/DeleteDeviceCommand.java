/*
 * Handles the delete-device push job by starting the checkout controller's reset; both overloads
 * ignore the context, payload and job type.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvelia.mobilock.nuovo.sdk.internal.controllers.NuovoCheckoutController;

public final class DeleteDeviceCommand implements Command {
    @Override
    public void execute(Context context, Bundle data, String jobType) {
        NuovoCheckoutController.INSTANCE.die();
    }

    @Override
    public void execute(Context context, Intent data, String jobType) {
        // Same call as the Bundle overload, so both push transports delete alike.
        NuovoCheckoutController.INSTANCE.die();
    }
}
