/*
 * Routes incoming push messages to Command handlers chosen by job type, and acknowledges jobs that
 * carry an id. One instance is built on first use of Holder; its constructor fills the handler
 * map, and it takes its Context from the Nuovo instance at that moment, so Nuovo must exist before
 * getInstance is first called. Both dispatchMessage overloads read job_type and job_id, run the
 * matching handler if there is one, and then send an ack through PushAckManager. A message without
 * a usable id runs only when its type is nuovo.message, and it is not acked.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;
import com.fenvelia.mobilock.nuovo.sdk.internal.push.PushAckManager;

import java.util.HashMap;

public final class CollapseKeysManager {
    public static final Companion Companion = new Companion();
    /**
     * Maps each job type to its handler. It is filled once by initCommandHandlers and only read
     * after that.
     */
    private HashMap<String, Command> mHandlers = new HashMap<>();
    /**
     * Field initialisers run before the constructor body, so Nuovo must already be set up when the
     * singleton is created.
     */
    private Context mContext = Nuovo.Companion.instance().context();

    // Lazily initialised singleton holder.
    private static final class Holder {
        public static final Holder INSTANCE = new Holder();
        private static final CollapseKeysManager instance = new CollapseKeysManager();

        private Holder() {
        }

        public final CollapseKeysManager getINSTANCE() {
            return instance;
        }
    }

    /**
     * Five job types get handlers. Any other type finds no entry, runs nothing and is still acked
     * when it has an id.
     */
    private final void initCommandHandlers() {
        this.mHandlers.put("nuovo.settings_changed", new SettingsPushHandler());
        this.mHandlers.put("nuovo.message", new MessagePushHandler());
        this.mHandlers.put("nuovo.awake", new PingCommand());
        this.mHandlers.put("nuovo.upload_logs", new UploadLogsCommand());
        this.mHandlers.put("nuovo.delete_device", new DeleteDeviceCommand());
    }

    public final void dispatchMessage(Bundle data) {
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value != null) {
                AppLog.debug("%s %s (%s)", key, value.toString(), value.getClass().getName());
            }
        }
        String jobType = data.getString("job_type");
        // Bundle.getString returns null when job_id holds a non-String value, so a numeric id here
        // falls through to the message-only branch.
        if (!TextUtils.isEmpty(jobType) && data.containsKey("job_id") && data.getString("job_id") != null) {
            long jobId;
            String jobIdStr = data.getString("job_id", "0");
            // A non-numeric id throws NumberFormatException, which leaves the method before any
            // handler runs or any ack is sent.
            jobId = Long.parseLong(jobIdStr);
            Command command = this.mHandlers.get(jobType);
            if (command != null) {
                command.execute(this.mContext, data, jobType);
            }
            // The ack is sent even when no handler matched. Unlike in the Intent overload, a
            // handler exception here propagates and the ack is skipped.
            PushAckManager.Companion.getInstance().sendAck(jobId);
        } else if ("nuovo.message".equals(jobType)) {
            Command command = this.mHandlers.get(jobType);
            command.execute(this.mContext, data, jobType);
        }
    }

    public final void dispatchMessage(Intent data) {
        long jobId = 0;
        AppLog.debug("Pushy intent data", data.toString());
        String jobType = data.getStringExtra("job_type");
        if (!TextUtils.isEmpty(jobType) && data.hasExtra("job_id")) {
            // The job id may come as a number or as a string extra. Id 0 skips the ack branch, and
            // then only message jobs run.
            Object id = data.getExtras().get("job_id");
            jobId = id instanceof Number ? ((Number) id).longValue() : Long.parseLong(String.valueOf(id));
            if (jobId != 0) {
                PushAckManager manager = PushAckManager.Companion.getInstance();
                Command command = this.mHandlers.get(jobType);
                if (command != null) {
                    // A failing job is logged and still acked.
                    try {
                        command.execute(this.mContext, data, jobType);
                    } catch (Exception exception) {
                        AppLog.error(exception, "Exception while running job %s", jobType);
                    }
                }
                manager.sendAck(jobId);
                return;
            }
        }
        // This is reached when job_type is empty, job_id is missing or the id is 0. For example,
        // nuovo.awake with job_id 0 runs nothing.
        if ("nuovo.message".equals(jobType)) {
            Command pushyCommand = this.mHandlers.get(jobType);
            pushyCommand.execute(this.mContext, data, jobType);
        }
    }

    private CollapseKeysManager() {
        initCommandHandlers();
    }

    public static final class Companion {
        private Companion() {
        }

        public final CollapseKeysManager getInstance() {
            return Holder.INSTANCE.getINSTANCE();
        }
    }
}
