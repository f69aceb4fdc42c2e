/*
 * Unchecked exception for invalid-state conditions in Crashlytics code, optionally wrapping the
 * Exception behind it.
 */
package com.google.firebase.crashlytics.network.error;

public class CrashlyticsIllegalStateException extends RuntimeException {

  public CrashlyticsIllegalStateException(String message) {
    super(message);
  }

  public CrashlyticsIllegalStateException(String message, Exception e) {
    super(message, e);
  }
}
