package com.fenvelia.mobilock.nuovo.sdk;

import o.f.a.e_2;

/**
 * Unchecked like NuovoException; each constructor passes its arguments straight to
 * RuntimeException.
 */
public final class NuovoSdkException extends RuntimeException {
  public NuovoSdkException() {}
  
  public NuovoSdkException(@e_2 String message) {
    super(message);
  }
  
  public NuovoSdkException(@e_2 String message, @e_2 Throwable cause) {
    super(message, cause);
  }
  
  public NuovoSdkException(@e_2 Throwable cause) {
    super(cause);
  }
}
