package com.fenvelia.mobilock.nuovo.sdk.internal.logfile;

import android.util.Log;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.LogChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is an extension of {@code Android.Util.Log} logger.
 * Adds ability to log long messages ( >4000 characters).
 * Delegates logging capability to {@link Log} via {@see println}
 */
public final class ConsoleTree extends Tree {
    public static final Companion Companion = new Companion();

    @Override
    protected void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable t,
            @NotNull LogChannel plantType) {
        // Messages under 4000 characters go out in a single call; longer ones are split into
        // chunks below.
        if (message.length() < 4000) {
            // ASSERT goes to Log.wtf instead of println.
            if (priority == Log.ASSERT) {
                Log.wtf(tag, message);
            } else {
                Log.println(priority, tag, message);
            }
        } else {
            // Split long messages at newlines and at most 4000 characters per chunk
            int start = 0;
            int length = message.length();
            while (start < length) {
                int newline = message.indexOf('\n', start);
                if (newline == -1) {
                    newline = length;
                }
                while (true) {
                    // A chunk ends at the next newline or 4000 characters later, whichever comes
                    // first; for example, a 9000-character line gives chunks of 4000, 4000 and
                    // 1000.
                    int end = Math.min(newline, start + 4000);
                    String part = message.substring(start, end);
                    if (priority == Log.ASSERT) {
                        Log.wtf(tag, part);
                    } else {
                        Log.println(priority, tag, part);
                    }
                    if (end >= newline) {
                        // Skips past the newline so it is not printed at the start of the next
                        // chunk.
                        start = end + 1;
                        break;
                    }
                    // The line is longer than one chunk, so continue from the cut without skipping
                    // a character.
                    start = end;
                }
            }
        }
    }

    @Override
    @Nullable
    public String getTag() {
        String tag = super.getTag();
        if (tag == null) {
            // Derives the tag from the caller's stack when none was set explicitly.
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            tag = getTagFromStackTrace(stackTrace);
        }
        return tag;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
