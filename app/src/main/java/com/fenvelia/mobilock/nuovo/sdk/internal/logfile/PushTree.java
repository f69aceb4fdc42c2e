/*
 * An abstract tree that formats qualifying log calls and hands each finished line to the
 * subclass's pushLog. A call qualifies when its priority is at least getPriority (INFO by default)
 * and its channel is ANY or PUSH. The tree must also be enabled, and the tag must be in
 * getPushLogTags unless that set is null or empty. Each line carries the bracketed priority and
 * the tag, and the message is cut to 6000 characters.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.logfile;

import java.util.Set;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.LogChannel;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.Loggable;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.Priority;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for any tree of type {@see Tree} which pushes logs to some
 * backend service.
 * <pre>
 *     <code>
 *         class Tree extends PushTree {
 *              {@code
 *              @Override public void pushLog(String s) {
 *                  logBackendApi.log(s);
 *              }
 *           }
 *     </code>
 * </pre>
 */
public abstract class PushTree extends Tree implements Loggable {
    public static final Companion Companion = new Companion();

    @Override
    protected void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable t,
            @NotNull LogChannel plantType) {
        // Priority and channel are checked before getPushLogTags is called, so the set is fetched
        // only for calls that could still pass.
        if (getPriority().getValue() <= priority && (LogChannel.ANY == plantType
                || LogChannel.PUSH == plantType)) {
            Set<String> tags = getPushLogTags();
            // An empty or missing tag set pushes every tag
            if (isEnabled() && (tags == null || tags.size() == 0 || tags.contains(tag))) {
                StringBuilder builder = new StringBuilder()
                        .append(String.valueOf(Priority.Companion.fromValue(priority))).append(" ")
                        .append(tag).append(": ");
                // A 7000-character WARN message from tag Net is pushed as "[WARN] Net: " followed
                // by its first 6000 characters.
                String truncated = message.substring(0, Math.min(message.length(), 6000));
                pushLog(builder.append(truncated).toString());
            }
        }
    }

    @Override
    @Nullable
    public String getTag() {
        String tag = super.getTag();
        if (tag == null) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            tag = getTagFromStackTrace(stackTrace);
        }
        return tag;
    }

    @Override
    @NotNull
    public Priority getPriority() {
        return Priority.INFO;
    }

    /**
     * Receives the prefixed, truncated line, and the subclass decides how it is sent.
     */
    public abstract void pushLog(@Nullable String message);

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Nullable
    public abstract Set<String> getPushLogTags();

    public static final class Companion {

        private Companion() {
        }
    }
}
