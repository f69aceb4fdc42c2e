/*
 * Callable wrapper that runs the SDK's synchronous initialisation and reports success as a
 * Boolean, so the work can be submitted to an executor.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal;

import java.util.concurrent.Callable;

final class InitialisationTask<V> implements Callable<Object> {
  final NuovoInternal nuovoInternal;
  
  InitialisationTask(NuovoInternal nuovoInternal) {
    this.nuovoInternal = nuovoInternal;
  }
  
  @Override
  public Object call() {
    return Boolean.valueOf(runInitialisation());
  }
  
  public final boolean runInitialisation() {
    try {
      this.nuovoInternal.initializeInternalSync$app_fullsdkRelease();
      return true;
    } catch (Exception exception) {
      return false;
    } 
  }
}
