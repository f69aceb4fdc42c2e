/*
 * Logging contract whose levels are ordered by a severity number, where a higher number means more
 * verbose output.
 */
package com.google.firebase.crashlytics.logging;

public interface Logger {

  enum Level {
    ERROR(0),
    WARNING(1),
    INFO(2),
    DEBUG(3),
    VERBOSE(4);

    private final int severity;

    Level(int severity) {
      this.severity = severity;
    }

    /**
     * Returns true when this threshold's number is at least the message's. For example, DEBUG(3)
     * allows INFO(2), but INFO(2) rejects DEBUG(3).
     */
    public boolean allows(Level level) {
      return this.severity >= level.severity;
    }
  }

  void setLevel(Level level);

  void verbose(String text);

  void info(String text);

  void debug(String text);

  void error(String text, Throwable throwable);

  void warning(String text, Throwable throwable);
}
