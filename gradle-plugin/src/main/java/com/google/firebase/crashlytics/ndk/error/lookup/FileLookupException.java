/*
 * Checked exception for a failed file lookup, carrying a message and optionally its cause.
 */
package com.google.firebase.crashlytics.ndk.error.lookup;

public class FileLookupException extends Exception {
  public FileLookupException(String message) {
    super(message);
  }

  public FileLookupException(String message, Throwable cause) {
    super(message, cause);
  }
}
