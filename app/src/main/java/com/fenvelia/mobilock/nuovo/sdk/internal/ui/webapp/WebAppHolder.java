package com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp;

/**
 * An empty final class with no state, only a no-argument constructor.
 */
public final class WebAppHolder {
    
    public WebAppHolder() {
        super();
    }
}
