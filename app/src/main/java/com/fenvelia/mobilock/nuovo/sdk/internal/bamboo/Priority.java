/*
 * Maps the Android log levels 2 to 7 onto constants that print as bracketed labels. Callers can
 * look a constant up from its number through a map that is built once, when the enum class
 * initialises.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.bamboo;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum Priority {

    VERBOSE(2) {
        @NotNull
        @Override
        public String toString() {
            return "[VERBOSE]";
        }
    },
    DEBUG(3) {
        @NotNull
        @Override
        public String toString() {
            return "[DEBUG]";
        }
    },
    INFO(4) {
        @NotNull
        @Override
        public String toString() {
            return "[INFO]";
        }
    },
    WARN(5) {
        @NotNull
        @Override
        public String toString() {
            return "[WARN]";
        }
    },
    ERROR(6) {
        @NotNull
        @Override
        public String toString() {
            return "[ERROR]";
        }
    },
    ASSERT(7) {
        @NotNull
        @Override
        public String toString() {
            // ASSERT prints as [WTF] rather than [ASSERT].
            return "[WTF]";
        }
    };

    public static final Companion Companion = new Companion();
    private static final Map<Integer, Priority> byValue = new HashMap<>();
    private final int value;

    static {
        // This runs after every constant exists, so values() is complete, and since the numbers
        // are distinct no map entry is overwritten.
        Priority[] priorities = values();
        for (Priority priority : priorities) {
            byValue.put(priority.value, priority);
        }
    }

    Priority(int value) {
        this.value = value;
    }

    public static final Map getByValue() {
        return byValue;
    }

    public final int getValue() {
        return value;
    }

    public static final class Companion {

        private Companion() {
        }

        @Nullable
        public final Priority fromValue(int value) {
            // Returns null for any number outside 2 to 7: fromValue(4) gives INFO, and
            // fromValue(8) gives null.
            return (Priority) Priority.getByValue().get(value);
        }
    }
}
