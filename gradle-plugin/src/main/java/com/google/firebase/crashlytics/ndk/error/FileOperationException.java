/*
 * Checked exception for failed file operations, built from a message, a cause, or both.
 */
package com.google.firebase.crashlytics.ndk.error;

public class FileOperationException extends Exception {
  public FileOperationException(String message) {
    super(message);
  }

  public FileOperationException(Throwable cause) {
    super(cause);
  }

  public FileOperationException(String message, Throwable cause) {
    super(message, cause);
  }
}
