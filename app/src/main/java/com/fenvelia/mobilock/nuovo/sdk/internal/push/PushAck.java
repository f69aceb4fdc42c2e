/*
 * Holds one acknowledgement row for a push job: the job id, when the job finished in epoch
 * milliseconds, a row id and an acknowledged flag. Companion.create builds a new ack stamped with
 * the current time. The Columns constants name the columns of the push_acks table given by
 * TABLE_NAME. The setters for id, job id and finish time are protected, and the class is final, so
 * only code in this package can set those fields.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.push;

import org.jetbrains.annotations.NotNull;

/**
 * An acknowledgement for a push job, stored in the push_acks table.
 */
public final class PushAck {

    @NotNull
    public static final String TABLE_NAME = "push_acks";
    private long id;
    private long jobId;
    private long jobDoneAt;
    private boolean acknowledged;

    public PushAck() {
    }

    public final long getJobDoneAt() {
        return jobDoneAt;
    }

    public final boolean isAcknowledged() {
        return acknowledged;
    }

    protected final void setId(long id) {
        this.id = id;
    }

    protected final long getId() {
        return id;
    }

    protected final void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public final long getJobId() {
        return jobId;
    }

    protected final void setJobDoneAt(long jobDoneAt) {
        this.jobDoneAt = jobDoneAt;
    }

    public final void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    /**
     * Column names for push_acks; ColumnsCompanion repeats the same four strings and is reached
     * through the companion field.
     */
    public interface Columns {
        @NotNull
        public static final String idColumn = "id";
        @NotNull
        public static final String jobIdColumn = "job_id";
        @NotNull
        public static final String jobDoneAtColumn = "job_done_at";
        @NotNull
        public static final String acknowledgedColumn = "acknowledged";
        final static class ColumnsCompanion {
            @NotNull
            public static final String idColumn = "id";
            @NotNull
            public static final String jobIdColumn = "job_id";
            @NotNull
            public static final String jobDoneAtColumn = "job_done_at";
            @NotNull
            public static final String acknowledgedColumn = "acknowledged";
            static final ColumnsCompanion instance = new ColumnsCompanion();

            private ColumnsCompanion() {
            }
        }

        public static final PushAck.Columns.ColumnsCompanion companion = PushAck.Columns.ColumnsCompanion.instance;
    }

    public static final PushAck.Companion companion = new PushAck.Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Create a PushAck for a given job id.
         *
         * @param jobId job id for which this ack has to be pushed.
         * @return Push Ack object.
         */
        @NotNull
        public final PushAck create(long jobId) {
            // The new ack keeps id 0 and acknowledged false until they are set elsewhere; only the
            // job id and finish time are filled here.
            PushAck pushAck = new PushAck();
            pushAck.setJobId(jobId);
            pushAck.setJobDoneAt(System.currentTimeMillis());
            return pushAck;
        }
    }
}
