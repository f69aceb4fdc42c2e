/*
 * Sends a push acknowledgement for a job id in the background through one shared manager, created
 * when the nested holder class is first loaded and reached through Companion.getInstance.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.push;

import io.reactivex.rxjava3.core.Single;

import org.jetbrains.annotations.NotNull;

public final class PushAckManager {
    private PushAckManager() {
    }

    private static final class Holder {
        public static final PushAckManager.Holder instance = new PushAckManager.Holder();
        @NotNull
        private static final PushAckManager manager;

        @NotNull
        public final PushAckManager getManager() {
            return manager;
        }

        static {
            manager = new PushAckManager();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public static PushAckManager getInstance() {
            return PushAckManager.Holder.instance.getManager();
        }
    }

    public static final PushAckManager.Companion companion = new PushAckManager.Companion();

    public final void sendAck(long jobId) {
        // A job id of 0 is treated as no job, so nothing is sent.
        if (jobId == 0L)
            return;

        // Runs the task on the IO scheduler and subscribes without waiting, so sendAck returns at
        // once and no result reaches the caller.
        Single.fromCallable(new PushAcknowledgeTask(jobId))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                // The task's null result is an error to Single: the ack is already sent.
                .ignoreElement().onErrorComplete()
                .subscribe();
    }
}
