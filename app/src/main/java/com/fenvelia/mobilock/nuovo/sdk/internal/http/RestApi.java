package com.fenvelia.mobilock.nuovo.sdk.internal.http;

import kotlin.Metadata;

@Metadata(bv = {1, 0, 3}, d1 = {"\u0000|\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0018\u0002\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\t\n\u0002\u0010$\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\b\n\u0000\n\u0002\u0018\u0002\n\u0000\b`\u0018\u00002\u00020\u0001J\u001e\u0010\b\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\n\u0018\u00010\t2\n\b\u0001\u0010\u000b\u001a\u0004\u0018\u00010\fH\'J*\u0010\r\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u000e\u0018\u00010\t2\n\b\u0001\u0010\u000f\u001a\u0004\u0018\u00010\u00102\n\b\u0001\u0010\u000b\u001a\u0004\u0018\u00010\u0011H\'J\u001e\u0010\u0012\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0013\u0018\u00010\t2\n\b\u0001\u0010\u000b\u001a\u0004\u0018\u00010\u0014H\'J\u001e\u0010\u0015\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u000e\u0018\u00010\t2\n\b\u0001\u0010\u0016\u001a\u0004\u0018\u00010\u0017H\'J4\u0010\u0018\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0019\u0018\u00010\t2\b\b\u0001\u0010\u001a\u001a\u00020\u001b2\u0016\b\u0001\u0010\u000b\u001a\u0010\u0012\u0004\u0012\u00020\u0010\u0012\u0004\u0012\u00020\u001b\u0018\u00010\u001cH\'J*\u0010\u001d\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u000e\u0018\u00010\t2\n\b\u0001\u0010\u000f\u001a\u0004\u0018\u00010\u00102\n\b\u0001\u0010\u000b\u001a\u0004\u0018\u00010\u001eH\'J\u0012\u0010\u001f\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0019\u0018\u00010\tH\'J\u001e\u0010\u001f\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0019\u0018\u00010\t2\n\b\u0001\u0010\u000b\u001a\u0004\u0018\u00010 H\'J\u001e\u0010!\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u000e\u0018\u00010\t2\n\b\u0001\u0010\u000b\u001a\u0004\u0018\u00010\"H\'J*\u0010#\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u000e\u0018\u00010\t2\n\b\u0001\u0010\u000f\u001a\u0004\u0018\u00010\u00102\n\b\u0001\u0010\u000b\u001a\u0004\u0018\u00010 H\'J(\u0010$\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u000e\u0018\u00010\t2\b\b\u0001\u0010%\u001a\u00020&2\n\b\u0001\u0010\'\u001a\u0004\u0018\u00010(H\'R&\u0010\u0002\u001a\u0014\u0012\u000e\u0012\f\u0012\u0006\u0012\u0004\u0018\u00010\u0005\u0018\u00010\u0004\u0018\u00010\u00038gX\u00a6\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0006\u0010\u0007\u00a8\u0006)"}, d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/internal/http/RestApi;", "", "pendingPush", "Lrx/Observable;", "", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/GcmPullResponse;", "getPendingPush", "()Lrx/Observable;", "checkIn", "Lretrofit2/Call;", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/CheckInResponse;", "data", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/CheckInRequest;", "confirmCheckIn", "Lokhttp3/ResponseBody;", "deviceAndroidId", "", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/ConfirmCheckInRequest;", "getELMKey", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/NuovoEnterpriseLicenseResponse;", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/NuovoEnterpriseLicenseRequest;", "nuovoPing", "ping", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/NuovoPingRequest;", "sendPushAcknowledge", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/SyncSettings;", "jobId", "", "", "syncELMActivationStatus", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/NuovoEnterpriseActivationRequest;", "syncSettings", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/NuovoLockStateRequest;", "updateDeviceInfo", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/DeviceInfoRequest;", "updateLockState", "uploadLogsFile", "id", "", "body", "Lokhttp3/MultipartBody$Part;", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public abstract interface RestApi {
    @org.jetbrains.annotations.Nullable @retrofit2.http.POST(value = "/api/v2/users/sign_in")
    public abstract retrofit2.Call<com.fenvelia.mobilock.nuovo.sdk.internal.models.CheckInResponse> checkIn(
            @retrofit2.http.Body
                    @org.jetbrains.annotations.Nullable
                    com.fenvelia.mobilock.nuovo.sdk.internal.models.CheckInRequest data);

    @org.jetbrains.annotations.Nullable
    @retrofit2.http.POST(value = "/api/v1/devices/{device_id}/confirm_checkin.json")
    public abstract retrofit2.Call<okhttp3.ResponseBody> confirmCheckIn(
            @retrofit2.http.Path(value = "device_id")
                    @org.jetbrains.annotations.Nullable
                    java.lang.String deviceAndroidId,
            @retrofit2.http.Body
                    @org.jetbrains.annotations.Nullable
                    com.fenvelia.mobilock.nuovo.sdk.internal.models.ConfirmCheckInRequest data);

    @org.jetbrains.annotations.Nullable
    @retrofit2.http.POST(value = "/api/v1/enterprise/sdk_licence_key.json")
    public abstract retrofit2.Call<com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoEnterpriseLicenseResponse> getELMKey(
            @retrofit2.http.Body
                    @org.jetbrains.annotations.Nullable
                    com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoEnterpriseLicenseRequest data);

    @org.jetbrains.annotations.Nullable
    @retrofit2.http.GET(value = "/api/v1/system_messages/pending.json")
    public abstract rx.Observable<java.util.List<com.fenvelia.mobilock.nuovo.sdk.internal.models.GcmPullResponse>> getPendingPush();

    @org.jetbrains.annotations.Nullable
    @retrofit2.http.PUT(value = "/api/v1/devices/ping.json")
    public abstract retrofit2.Call<okhttp3.ResponseBody> nuovoPing(
            @retrofit2.http.Body @org.jetbrains.annotations.Nullable com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoPingRequest ping);

    @org.jetbrains.annotations.Nullable
    @retrofit2.http.PUT(value = "/api/v1/system_messages/{job_id}")
    public abstract retrofit2.Call<com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings> sendPushAcknowledge(
            @retrofit2.http.Path(value = "job_id")
                    long jobId,
            @retrofit2.http.Body
                    @org.jetbrains.annotations.Nullable
                    java.util.Map<java.lang.String, java.lang.Long> data);

    @org.jetbrains.annotations.Nullable
    @retrofit2.http.POST(value = "/api/v2/devices/{device_id}/sdk_activation.json")
    public abstract retrofit2.Call<okhttp3.ResponseBody> syncELMActivationStatus(
            @retrofit2.http.Path(value = "device_id")
                    @org.jetbrains.annotations.Nullable
                    java.lang.String deviceAndroidId,
            @retrofit2.http.Body
                    @org.jetbrains.annotations.Nullable
                    com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoEnterpriseActivationRequest data);

    @org.jetbrains.annotations.Nullable @retrofit2.http.GET(value = "/api/v1/devices/settings.json")
    public abstract retrofit2.Call<com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings> syncSettings();

    @org.jetbrains.annotations.Nullable @retrofit2.http.POST(value = "/api/v2/devices/settings.json")
    public abstract retrofit2.Call<com.fenvelia.mobilock.nuovo.sdk.internal
            .models.SyncSettings> syncSettings(
            @retrofit2.http.Body
                    @org.jetbrains.annotations.Nullable
                    com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoLockStateRequest data);

    @org.jetbrains.annotations.Nullable
    @retrofit2.http.PUT(value = "/api/v1/devices/update.json")
    public abstract retrofit2.Call<okhttp3.ResponseBody> updateDeviceInfo(
            @retrofit2.http.Body @org.jetbrains.annotations.Nullable com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceInfoRequest data);

    @org.jetbrains.annotations.Nullable
    @retrofit2.http.PUT(value = "/api/v1/devices/{device_id}/device_state.json")
    public abstract retrofit2.Call<okhttp3.ResponseBody> updateLockState(
            @retrofit2.http.Path(value = "device_id")
                    @org.jetbrains.annotations.Nullable
                    java.lang.String deviceAndroidId,
            @retrofit2.http.Body
                    @org.jetbrains.annotations.Nullable
                    com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoLockStateRequest data);

    @org.jetbrains.annotations.Nullable
    @retrofit2.http.Multipart
    @retrofit2.http.POST(value = "/api/v1/devices/{device_id}/logs.json")
    public abstract retrofit2.Call<okhttp3.ResponseBody> uploadLogsFile(
            @retrofit2.http.Path(value = "device_id")
                    int id,
            @retrofit2.http.Part
                    @org.jetbrains.annotations.Nullable
                    okhttp3.MultipartBody.Part body);
}
