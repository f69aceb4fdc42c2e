/*
 * Unchecked exception for SDK errors whose four constructors pass through to RuntimeException's,
 * accepting no argument, a message, a message and cause, or a cause.
 */
package com.fenvelia.mobilock.nuovo.sdk;

import org.jetbrains.annotations.Nullable;

public final class NuovoException extends RuntimeException {
  public NuovoException() {}
  
  public NuovoException(@Nullable String message) {
    super(message);
  }
  
  public NuovoException(@Nullable String message, @Nullable Throwable cause) {
    super(message, cause);
  }
  
  public NuovoException(@Nullable Throwable cause) {
    super(cause);
  }
}
