/*
 * Every public method funnels into println with a fixed priority. The many names differ only in
 * that priority and in whether they take a throwable: INFO for log, logMessage, logFormat,
 * logFormatted, i and info; DEBUG for d and debug; WARN for warn; ERROR for the rest. With no tree
 * planted, println returns before formatting anything.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.bamboo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fenvelia.mobilock.nuovo.sdk.internal.logfile.Tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SDK's logging facade: every entry goes to each planted {@link Tree} on the ANY channel.
 * Arguments are applied with {@link String#format} when there are any; a throwable given first is
 * appended with its stack trace.
 */
public class AppLog {
    /**
     * Copy-on-write, so each planting copies the array while every log call iterates a snapshot
     * without locking.
     */
    private static final List<Tree> trees = new CopyOnWriteArrayList<>();
    @Nullable
    private static volatile String tag;

    private AppLog() {
    }

    /**
     * Plants a tree; null and a tree already planted are ignored.
     */
    public static void addLogAdapter(@Nullable Tree tree) {
        // Duplicates are judged with Tree's equals.
        if (tree != null && !trees.contains(tree)) {
            trees.add(tree);
        }
    }

    public static void setTag(@Nullable String newTag) {
        // Volatile, so a tag set on one thread is visible to getTag on any other.
        tag = newTag;
    }

    @Nullable
    public static String getTag() {
        return tag;
    }

    public static void log(@Nullable String message, Object... args) {
        println(Priority.INFO, null, message, args);
    }

    public static void logMessage(@Nullable String message, Object... args) {
        println(Priority.INFO, null, message, args);
    }

    public static void logFormat(@Nullable String message, Object... args) {
        println(Priority.INFO, null, message, args);
    }

    public static void logFormatted(@Nullable String message, Object... args) {
        println(Priority.INFO, null, message, args);
    }

    public static void i(@Nullable String message, Object... args) {
        println(Priority.INFO, null, message, args);
    }

    public static void info(@Nullable String message, Object... args) {
        println(Priority.INFO, null, message, args);
    }

    public static void d(@Nullable String message, Object... args) {
        println(Priority.DEBUG, null, message, args);
    }

    public static void debug(@Nullable String message, Object... args) {
        println(Priority.DEBUG, null, message, args);
    }

    public static void warn(@Nullable String message, Object... args) {
        println(Priority.WARN, null, message, args);
    }

    public static void e(@Nullable String message, Object... args) {
        println(Priority.ERROR, null, message, args);
    }

    public static void error(@Nullable String message, Object... args) {
        println(Priority.ERROR, null, message, args);
    }

    public static void error(@Nullable Throwable t, @Nullable String message, Object... args) {
        println(Priority.ERROR, t, message, args);
    }

    public static void logError(@Nullable Throwable t, @Nullable String message, Object... args) {
        println(Priority.ERROR, t, message, args);
    }

    public static void logException(@Nullable Throwable t, @Nullable String message, Object... args) {
        println(Priority.ERROR, t, message, args);
    }

    private static void println(@NotNull Priority priority, @Nullable Throwable t, @Nullable String message,
            Object... args) {
        if (trees.isEmpty()) {
            return;
        }
        // A null message becomes empty text so that String.format never receives a null format.
        String text = message == null ? "" : message;
        // Without args the message is kept verbatim, so "50%" logs as is. With args, info("Battery
        // %s", "low") gives "Battery low". A specifier that does not match its argument makes
        // String.format throw before any tree is reached.
        if (args != null && args.length > 0) {
            text = String.format(text, args);
        }
        // The rendered trace is appended after a newline, and the same throwable is still handed
        // to each tree as its own argument.
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace, false));
            text = text + "\n" + trace;
        }
        for (Tree tree : trees) {
            // Every tree receives the numeric priority and LogChannel.ANY; no priority filtering
            // happens here.
            tree.println(priority.getValue(), text, t, LogChannel.ANY);
        }
    }
}
