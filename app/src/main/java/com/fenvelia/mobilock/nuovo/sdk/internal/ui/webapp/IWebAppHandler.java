/*
 * Declares the callbacks a web page host receives for load progress, error codes and loading
 * state.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp;

public abstract interface IWebAppHandler {
    
    public abstract void onProgressChanged(int progress);
    
    public abstract void onError(int errorCode);
    
    public abstract void onLoading(boolean isLoading);
}
