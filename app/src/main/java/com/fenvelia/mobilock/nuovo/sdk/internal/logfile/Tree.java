package com.fenvelia.mobilock.nuovo.sdk.internal.logfile;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.LogChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the trees planted in {@link AppLog}: each receives every entry with the channel it was
 * written to and decides itself what to keep.
 */
public abstract class Tree {

    protected abstract void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable t,
            @NotNull LogChannel plantType);

    /**
     * The tag set with {@link AppLog#setTag}, or null when none was set.
     */
    @Nullable
    public String getTag() {
        return AppLog.getTag();
    }

    /**
     * The simple class name of the first frame outside the logging classes.
     */
    @Nullable
    protected String getTagFromStackTrace(@NotNull StackTraceElement[] stackTrace) {
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            if (className.startsWith(AppLog.class.getName()) || className.startsWith(Tree.class.getPackage().getName())) {
                continue;
            }
            return className.substring(className.lastIndexOf('.') + 1).replaceAll("(\\$\\d+)+$", "");
        }
        return null;
    }

    /**
     * Entry point for {@link AppLog}: logs with this tree's tag.
     */
    public final void println(int priority, @NotNull String message, @Nullable Throwable t, @NotNull LogChannel plantType) {
        log(priority, getTag(), message, t, plantType);
    }
}
