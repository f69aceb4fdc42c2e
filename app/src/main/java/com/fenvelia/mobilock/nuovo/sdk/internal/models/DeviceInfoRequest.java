package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import kotlin.Metadata;

@Metadata(bv = {1, 0, 3}, d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\b\0\u0018\u00002\u00020\u0001B\u000f\u0012\b\u0010\u0002\u001a\u0004\u0018\u00010\u0003\u00a2\u0006\u0002\u0010\u0004R\u001c\u0010\u0002\u001a\u0004\u0018\u00010\u0003X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\u0004\u00a8\u0006\b", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/DeviceInfoRequest;", "", "device", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/DeviceInfo;", "(Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/DeviceInfo;)V", "getDevice", "()Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/DeviceInfo;", "setDevice", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public final class DeviceInfoRequest {
    @org.jetbrains.annotations.Nullable()
    private com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceInfo device;
    
    @org.jetbrains.annotations.Nullable()
    public final com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceInfo getDevice() {
        return device;
    }
    
    public final void setDevice(@org.jetbrains.annotations.Nullable()
    com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceInfo device) {
        this.device = device;
    }
    
    public DeviceInfoRequest(@org.jetbrains.annotations.Nullable()
    com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceInfo device) {
        super();
        this.device = device;
    }
}
