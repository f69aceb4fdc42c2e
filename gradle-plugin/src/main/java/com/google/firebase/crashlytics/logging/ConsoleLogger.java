/*
 * Prints log lines tagged with their level. Verbose, info and debug lines go to standard output,
 * and error and warning lines go to standard error. Each line is filtered against a threshold
 * level that can be changed at run time and defaults to INFO.
 */
package com.google.firebase.crashlytics.logging;

import java.io.PrintStream;

public class ConsoleLogger implements Logger {

  private Level level;

  public ConsoleLogger(Level level) {
    this.level = level;
  }

  public ConsoleLogger() {
    this(Level.INFO);
  }

  @Override
  public void setLevel(Level level) {
    this.level = level;
  }

  @Override
  public synchronized void verbose(String text) {
    log(Level.VERBOSE, text, System.out);
  }

  @Override
  public synchronized void info(String text) {
    log(Level.INFO, text, System.out);
  }

  @Override
  public synchronized void debug(String text) {
    log(Level.DEBUG, text, System.out);
  }

  @Override
  public synchronized void error(String text, Throwable throwable) {
    log(Level.ERROR, text, System.err);
    // The stack trace goes to standard output, not standard error, and only at DEBUG or a more
    // verbose threshold.
    printStackTrace(throwable);
  }

  @Override
  public synchronized void warning(String text, Throwable throwable) {
    log(Level.WARNING, text, System.err);
    printStackTrace(throwable);
  }

  private void log(Level level, String text, PrintStream output) {
    // With an INFO threshold, ERROR, WARNING and INFO lines print, while DEBUG and VERBOSE lines
    // are dropped.
    if (this.level.allows(level)) {
      output.println("[CRASHLYTICS LOG " + level.toString() + "] " + text);
    }
  }

  private void printStackTrace(Throwable throwable) {
    // A null throwable is skipped, so callers may pass null when there is no exception.
    if (throwable != null && this.level.allows(Level.DEBUG)) {
      throwable.printStackTrace(System.out);
    }
  }
}
