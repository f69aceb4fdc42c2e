/*
 * A second unchecked exception with the same four constructors as NuovoException; messages and
 * causes may each be null.
 */
package com.fenvelia.mobilock.nuovo.sdk;

import org.jetbrains.annotations.Nullable;

public final class NuovoSdkException extends RuntimeException {
  public NuovoSdkException() {}
  
  public NuovoSdkException(@Nullable String message) {
    super(message);
  }
  
  public NuovoSdkException(@Nullable String message, @Nullable Throwable cause) {
    super(message, cause);
  }
  
  public NuovoSdkException(@Nullable Throwable cause) {
    super(cause);
  }
}
