package com.fenvelia.mobilock.nuovo.sdk;

import o.f.a.e_2;

/**
 * Unchecked, so callers need not declare or catch it; each constructor passes its arguments
 * straight to RuntimeException.
 */
public final class NuovoException extends RuntimeException {
  public NuovoException() {}
  
  public NuovoException(@e_2 String message) {
    super(message);
  }
  
  public NuovoException(@e_2 String message, @e_2 Throwable cause) {
    super(message, cause);
  }
  
  public NuovoException(@e_2 Throwable cause) {
    super(cause);
  }
}
