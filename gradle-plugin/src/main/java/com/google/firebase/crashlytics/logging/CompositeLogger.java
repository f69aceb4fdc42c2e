/*
 * Fans out every logging call to each wrapped logger in array order, so one call reaches several
 * outputs.
 */
package com.google.firebase.crashlytics.logging;

public class CompositeLogger implements Logger {

  private final Logger[] loggers;

  public CompositeLogger(Logger... loggerList) {
    // The array is stored as passed. With no arguments, every call does nothing.
    this.loggers = loggerList;
  }

  @Override
  public void setLevel(Level level) {
    for (Logger l : loggers) {
      l.setLevel(level);
    }
  }

  /**
   * Synchronizing keeps concurrent messages in the same order across all loggers. If one logger
   * throws, the loggers after it miss that message.
   */
  @Override
  public synchronized void verbose(String text) {
    for (Logger l : loggers) {
      l.verbose(text);
    }
  }

  @Override
  public synchronized void info(String text) {
    for (Logger l : loggers) {
      l.info(text);
    }
  }

  @Override
  public synchronized void debug(String text) {
    for (Logger l : loggers) {
      l.debug(text);
    }
  }

  @Override
  public synchronized void error(String text, Throwable throwable) {
    for (Logger l : loggers) {
      l.error(text, throwable);
    }
  }

  @Override
  public synchronized void warning(String text, Throwable throwable) {
    for (Logger l : loggers) {
      l.warning(text, throwable);
    }
  }
}
