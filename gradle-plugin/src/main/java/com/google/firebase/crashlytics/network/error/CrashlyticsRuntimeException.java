/*
 * Unchecked exception for Crashlytics failures, optionally wrapping an underlying Exception as its
 * cause.
 */
package com.google.firebase.crashlytics.network.error;

public class CrashlyticsRuntimeException extends RuntimeException {

  public CrashlyticsRuntimeException(String message, Exception e) {
    super(message, e);
  }

  public CrashlyticsRuntimeException(String message) {
    super(message);
  }
}
