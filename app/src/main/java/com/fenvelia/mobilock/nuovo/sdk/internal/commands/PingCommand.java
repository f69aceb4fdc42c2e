package com.fenvelia.mobilock.nuovo.sdk.internal.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.NuovoPingAlarm;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

public final class PingCommand implements Command {
    @Override
    public void execute(Context context, Bundle data, String jobType) {
        schedulePing();
    }

    @Override
    public void execute(Context context, Intent data, String jobType) {
        schedulePing();
    }

    /**
     * Requests an immediate ping; its run schedules the next one. Exceptions are only logged, so
     * dispatch still acks the job.
     */
    private final void schedulePing() {
        try {
            NuovoPingAlarm.Companion.scheduleImmediatePing();
        } catch (Exception exception) {
            AppLog.warn("Exception while scheudling Ping Job %s", exception);
        }
    }
}
