/*
 * Checked exception for Crashlytics failures that callers must declare or handle, with an optional
 * cause.
 */
package com.google.firebase.crashlytics.network.error;

public class CrashlyticsException extends Exception {
  public CrashlyticsException(String message) {
    super(message);
  }

  public CrashlyticsException(String message, Throwable cause) {
    super(message, cause);
  }
}
