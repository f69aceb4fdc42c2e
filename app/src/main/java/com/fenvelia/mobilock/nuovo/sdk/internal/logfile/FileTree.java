/*
 * An abstract tree that writes log lines to files through a LogFileManager fetched at
 * construction, passing itself (it also implements IFile) to that manager. A call is written only
 * when the tree is enabled, its priority reaches getPriority (INFO by default) and its channel is
 * ANY or PUSH. The line carries the bracketed priority and the tag, and the message is cut to 4000
 * characters. Deleting and uploading the collected files goes through the same manager.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.logfile;

import android.content.Context;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.LogChannel;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.Loggable;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.Priority;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for all File tree implementations
 */
public abstract class FileTree extends Tree implements Loggable, IFile {
    public static final Companion Companion = new Companion();
    private final LogFileManager mLogFileManager;

    public FileTree(@Nullable Context mContext) {
        mLogFileManager = LogFileManager.Companion.getOrCreate(mContext, this);
    }

    @Override
    protected void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable t,
            @NotNull LogChannel plantType) {
        // With the default INFO (4), a DEBUG call (3) is dropped and a WARN call (5) passes, while
        // the FILE and CONSOLE channels are dropped whatever their priority.
        if (isEnabled() && getPriority().getValue() <= priority && (LogChannel.ANY == plantType
                || LogChannel.PUSH == plantType)) {
            // An unknown priority number gives the prefix "null", since String.valueOf writes a
            // null Priority that way.
            StringBuilder builder = new StringBuilder()
                    .append(String.valueOf(Priority.Companion.fromValue(priority))).append(" ")
                    .append(tag).append(": ");
            // A 5000-character message keeps only characters 0 to 3999.
            String truncated = message.substring(0, Math.min(message.length(), 4000));
            String line = builder.append(truncated).toString();
            mLogFileManager.debugLog(line);
        }
    }

    @Override
    @Nullable
    public String getTag() {
        // When no tag was set on the tree, it falls back to one taken from the current stack
        // trace.
        String tag = super.getTag();
        if (tag == null) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            tag = getTagFromStackTrace(stackTrace);
        }
        return tag;
    }

    /**
     * Helper method to delete all log files
     */
    public final void deleteLogFiles() {
        mLogFileManager.deleteAllFiles();
    }

    /**
     * Requests all the log files present
     * @param externalMemory Read logs from external memory
     */
    public final void requestAllFiles(boolean externalMemory) {
        mLogFileManager.uploadAllFiles(externalMemory);
    }

    @Override
    @NotNull
    public Priority getPriority() {
        return Priority.INFO;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
