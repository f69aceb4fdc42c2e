/*
 * Push job handler contract. Dispatch calls the Bundle or Intent form that matches the incoming
 * push.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface Command {
    void execute(Context context, Intent intent, String jobType);

    void execute(Context context, Bundle bundle, String jobType);
}
