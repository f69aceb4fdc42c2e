package com.fenvelia.mobilock.nuovo.sdk.internal.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.NuovoPingAlarm;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

public final class PingCommand implements Command {
    @Override
    public void execute(Context context, Bundle data, String messageId) {
        schedulePing();
    }

    @Override
    public void execute(Context context, Intent data, String messageId) {
        schedulePing();
    }

    /**
     * Requests an immediate ping, then schedules the next one. Exceptions are only logged, so
     * dispatch still acks the job.
     */
    private final void schedulePing() {
        try {
            // Mask 1: the flag takes its default value.
            NuovoPingAlarm.Companion.scheduleImmediatePing$default(NuovoPingAlarm.Companion, false, 1, null);
            NuovoPingAlarm.Companion.scheduleNextPing();
        } catch (Exception exception) {
            AppLog.Companion.warn("Exception while scheudling Ping Job %s", exception);
        }
    }
}
