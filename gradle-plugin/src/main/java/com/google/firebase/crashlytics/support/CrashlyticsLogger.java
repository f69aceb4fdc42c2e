package com.google.firebase.crashlytics.support;

import com.google.firebase.crashlytics.logging.ConsoleLogger;
import com.google.firebase.crashlytics.logging.Logger;

/**
 * The plugin's one log: every part writes through these static methods to the logger that the
 * plugin sets (the console until then).
 */
public class CrashlyticsLogger {

  private static Logger logger = new ConsoleLogger();

  public static void setLogger(Logger newLogger) {
    logger = newLogger;
  }

  public static void logD(Object message) {
    logger.debug(String.valueOf(message));
  }

  public static void logError(String message, Throwable throwable) {
    logger.error(message, throwable);
  }
}
