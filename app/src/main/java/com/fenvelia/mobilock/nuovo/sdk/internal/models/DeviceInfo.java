package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import com.google.gson.annotations.SerializedName;

import kotlin.Metadata;

@Metadata(bv = {1, 0, 3}, d1 = "\u00006\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\u0002\b\u0016\n\u0002\u0010\u000b\n\u0002\b\u0015\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0010\u0002\n\u0002\b\u001b\b\0\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010:\u001a\u00020;2\u0006\u0010\u0003\u001a\u00020\u0004J\u0010\u0010<\u001a\u00020;2\b\u0010\u0005\u001a\u0004\u0018\u00010\u0006J\u0010\u0010=\u001a\u00020;2\b\u0010\u0007\u001a\u0004\u0018\u00010\u0006J\u0010\u0010>\u001a\u00020;2\b\u0010\b\u001a\u0004\u0018\u00010\u0006J\u0010\u0010?\u001a\u00020;2\b\u0010\u000e\u001a\u0004\u0018\u00010\u0006J\u0010\u0010@\u001a\u00020;2\b\u0010\u0015\u001a\u0004\u0018\u00010\u0006J\u0010\u0010A\u001a\u00020;2\b\u0010\u0010\u001a\u0004\u0018\u00010\u0006J\u000e\u0010B\u001a\u00020;2\u0006\u0010\u001e\u001a\u00020\u001dJ\u000e\u0010C\u001a\u00020;2\u0006\u0010\u001f\u001a\u00020\u001dJ\u0010\u0010D\u001a\u00020;2\b\u0010\u0016\u001a\u0004\u0018\u00010\u0006J\u0010\u0010E\u001a\u00020;2\b\u0010\u001a\u001a\u0004\u0018\u00010\u0006J\u0010\u0010F\u001a\u00020;2\b\u0010\u001b\u001a\u0004\u0018\u00010\u0006J\u000e\u0010G\u001a\u00020;2\u0006\u0010\u001c\u001a\u00020\u001dJ\u000e\u0010H\u001a\u00020;2\u0006\u0010I\u001a\u00020\u001dJ\u0010\u0010J\u001a\u00020;2\b\u0010 \u001a\u0004\u0018\u00010\u0006J\u0010\u0010K\u001a\u00020;2\b\u0010!\u001a\u0004\u0018\u00010\u0006J\u0010\u0010L\u001a\u00020;2\b\u0010\"\u001a\u0004\u0018\u00010\u0006J\u0010\u0010M\u001a\u00020;2\b\u0010#\u001a\u0004\u0018\u00010\u0006J\u0010\u0010N\u001a\u00020;2\b\u0010$\u001a\u0004\u0018\u00010\u0006J\u0010\u0010O\u001a\u00020;2\b\u0010(\u001a\u0004\u0018\u00010\u0006J\u000e\u0010P\u001a\u00020;2\u0006\u0010Q\u001a\u00020\u001dJ\u000e\u0010R\u001a\u00020;2\u0006\u0010*\u001a\u00020\u0004J\u000e\u0010S\u001a\u00020;2\u0006\u0010+\u001a\u00020\u0004J\u000e\u0010T\u001a\u00020;2\u0006\u0010,\u001a\u00020\u0004J\u0016\u0010U\u001a\u00020;2\u000e\u00102\u001a\n\u0012\u0004\u0012\u000204\u0018\u000103R\u0012\u0010\u0003\u001a\u00020\u00048\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0005\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0007\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\b\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R \u0010\t\u001a\u0004\u0018\u00010\u00068\u0006@\u0006X\u0087\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\n\u0010\u000b\"\u0004\b\f\u0010\rR\u0014\u0010\u000e\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R$\u0010\u0010\u001a\u0004\u0018\u00010\u00062\b\u0010\u000f\u001a\u0004\u0018\u00010\u00068\u0006@BX\u0087\u000e\u00a2\u0006\b\n\0\u001a\u0004\b\u0011\u0010\u000bR \u0010\u0012\u001a\u0004\u0018\u00010\u00068\u0006@\u0006X\u0087\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0013\u0010\u000b\"\u0004\b\u0014\u0010\rR\u0014\u0010\u0015\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0016\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R \u0010\u0017\u001a\u0004\u0018\u00010\u00068\u0006@\u0006X\u0087\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0018\u0010\u000b\"\u0004\b\u0019\u0010\rR\u0014\u0010\u001a\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u001b\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010\u001c\u001a\u00020\u001d8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010\u001e\u001a\u00020\u001d8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010\u001f\u001a\u00020\u001d8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010 \u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010!\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\"\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010#\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010$\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R \u0010%\u001a\u0004\u0018\u00010\u00068\u0006@\u0006X\u0087\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b&\u0010\u000b\"\u0004\b'\u0010\rR\u0014\u0010(\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010)\u001a\u00020\u001d8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010*\u001a\u00020\u00048\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010+\u001a\u00020\u00048\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010,\u001a\u00020\u00048\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010-\u001a\u00020\u00048\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010.\u001a\u0004\u0018\u00010\u00068\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R \u0010/\u001a\u0004\u0018\u00010\u00068\u0006@\u0006X\u0087\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b0\u0010\u000b\"\u0004\b1\u0010\rR&\u00102\u001a\n\u0012\u0004\u0012\u000204\u0018\u0001038\u0006@\u0006X\u0087\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b5\u00106\"\u0004\b7\u00108R\u0012\u00109\u001a\u00020\u001d8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006V", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/DeviceInfo;", "", "()V", "appVersionCode", "", "appVersionName", "", "buildSerialNumber", "carrier", "deviceUniqueId", "getDeviceUniqueId", "()Ljava/lang/String;", "setDeviceUniqueId", "(Ljava/lang/String;)V", "firmware", "<set-?>", "gcmRegistrationId", "getGcmRegistrationId", "gsf_id", "getGsf_id", "setGsf_id", "gsmSerialNumber", "iccidNo", "imeiNo", "getImeiNo", "setImeiNo", "imsiNo", "imsiNo2", "installFromUnknownSources", "", "isICCCIDBasedSIMLockSupported", "isIMSIBasedSIMLockSupported", "language", "make", "model", "os", "osVersion", "phoneNo", "getPhoneNo", "setPhoneNo", "pushyRegId", "rootAccessAllowed", "screenHeight", "screenWidth", "sdkVersion", "sdkVersionCode", "sdkVersionName", "serialNumber", "getSerialNumber", "setSerialNumber", "simInfo", "", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/utils/SimStateHelper$SIMInfo;", "getSimInfo", "()Ljava/util/List;", "setSimInfo", "(Ljava/util/List;)V", "tablet", "setAppVersionCode", "", "setAppVersionName", "setBuildSerialNumber", "setCarrier", "setFirmware", "setGSMSerialNumber", "setGcmRegId", "setICCCIDBasedSIMLockSupported", "setIMSIBasedSIMLockSupported", "setIccidNo", "setImsiNo", "setImsiNo2", "setInstallFromUnknownSources", "setIsTablet", "isTablet", "setLanguage", "setMake", "setModel", "setOs", "setOsVersion", "setPushyRegId", "setRootAccessGiven", "accessGiven", "setScreenHeight", "setScreenWidth", "setSdkVersion", "setSimCardInfo", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public final class DeviceInfo {
    @SerializedName(value = "device_firmware")
    private java.lang.String firmware;
    @SerializedName(value = "make")
    private java.lang.String make;
    @SerializedName(value = "model")
    private java.lang.String model;
    @SerializedName(value = "carrier")
    private java.lang.String carrier;
    @SerializedName(value = "build_serial_no")
    private java.lang.String buildSerialNumber;
    @SerializedName(value = "gsm_serial_no")
    private java.lang.String gsmSerialNumber;
    @SerializedName(value = "screen_width")
    private int screenWidth = 0;
    @SerializedName(value = "screen_height")
    private int screenHeight = 0;
    @SerializedName(value = "tablet")
    private boolean tablet = false;
    @SerializedName(value = "imsi_no")
    private java.lang.String imsiNo;
    @SerializedName(value = "iccid_no")
    private java.lang.String iccidNo;
    @SerializedName(value = "imsi_no2")
    private java.lang.String imsiNo2;
    @SerializedName(value = "install_from_unknown_source")
    private boolean installFromUnknownSources = false;
    @SerializedName(value = "os")
    private java.lang.String os;
    @SerializedName(value = "os_version")
    private java.lang.String osVersion;
    @SerializedName(value = "gcm_id")
    @org.jetbrains.annotations.Nullable()
    private java.lang.String gcmRegistrationId;
    @SerializedName(value = "gsf_id")
    @org.jetbrains.annotations.Nullable()
    private java.lang.String gsf_id;
    @SerializedName(value = "imei_no")
    @org.jetbrains.annotations.Nullable()
    private java.lang.String imeiNo;
    @SerializedName(value = "sim_info")
    @org.jetbrains.annotations.Nullable()
    private java.util.List<com.fenvelia.mobilock.nuovo.sdk.internal.utils.SimStateHelper.SIMInfo> simInfo;
    @SerializedName(value = "phone_no")
    @org.jetbrains.annotations.Nullable()
    private java.lang.String phoneNo;
    @SerializedName(value = "locale")
    private java.lang.String language;
    @SerializedName(value = "root_access_allowed")
    private boolean rootAccessAllowed = false;
    @org.jetbrains.annotations.Nullable()
    @SerializedName(value = "serial_no")
    private java.lang.String serialNumber;
    @SerializedName(value = "sdk_version_code")
    private int sdkVersionCode = 20;
    @SerializedName(value = "sdk_version_name")
    private java.lang.String sdkVersionName = "2.0";
    @SerializedName(value = "app_version_code")
    private int appVersionCode;
    @SerializedName(value = "app_version_name")
    private java.lang.String appVersionName;
    @SerializedName(value = "sdk_version")
    private int sdkVersion;
    @SerializedName(value = "pushy_token")
    private java.lang.String pushyRegId;
    @SerializedName(value = "iccid_based_sim_lock_supported")
    private boolean isICCCIDBasedSIMLockSupported;
    @SerializedName(value = "imsi_based_sim_lock_supported")
    private boolean isIMSIBasedSIMLockSupported = false;
    @org.jetbrains.annotations.Nullable()
    @SerializedName(value = "device_unique_id")
    private java.lang.String deviceUniqueId;
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getDeviceUniqueId() {
        return deviceUniqueId;
    }
    
    public final void setDeviceUniqueId(@org.jetbrains.annotations.Nullable()
    java.lang.String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getSerialNumber() {
        return serialNumber;
    }
    
    public final void setSerialNumber(@org.jetbrains.annotations.Nullable()
    java.lang.String serialNumber) {
        this.serialNumber = serialNumber;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getPhoneNo() {
        return phoneNo;
    }
    
    public final void setPhoneNo(@org.jetbrains.annotations.Nullable()
    java.lang.String phoneNo) {
        this.phoneNo = phoneNo;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getImeiNo() {
        return imeiNo;
    }
    
    public final void setImeiNo(@org.jetbrains.annotations.Nullable()
    java.lang.String imeiNo) {
        this.imeiNo = imeiNo;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getGcmRegistrationId() {
        return gcmRegistrationId;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getGsf_id() {
        return gsf_id;
    }
    
    public final void setGsf_id(@org.jetbrains.annotations.Nullable()
    java.lang.String gsf_id) {
        this.gsf_id = gsf_id;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.util.List<com.fenvelia.mobilock.nuovo.sdk.internal.utils.SimStateHelper.SIMInfo> getSimInfo() {
        return simInfo;
    }
    
    public final void setSimInfo(@org.jetbrains.annotations.Nullable()
    java.util.List<com.fenvelia.mobilock.nuovo.sdk.internal.utils.SimStateHelper.SIMInfo> simInfo) {
        this.simInfo = simInfo;
    }
    
    public final void setSimCardInfo(@org.jetbrains.annotations.Nullable()
    java.util.List<com.fenvelia.mobilock.nuovo.sdk.internal.utils.SimStateHelper.SIMInfo> simInfo) {
        this.simInfo = simInfo;
    }
    
    public final void setInstallFromUnknownSources(boolean installFromUnknownSources) {
        this.installFromUnknownSources = installFromUnknownSources;
    }
    
    public final void setOs(@org.jetbrains.annotations.Nullable()
    java.lang.String os) {
        this.os = os;
    }
    
    public final void setOsVersion(@org.jetbrains.annotations.Nullable()
    java.lang.String osVersion) {
        this.osVersion = osVersion;
    }
    
    public final void setModel(@org.jetbrains.annotations.Nullable()
    java.lang.String model) {
        this.model = model;
    }
    
    public final void setCarrier(@org.jetbrains.annotations.Nullable()
    java.lang.String carrier) {
        this.carrier = carrier;
    }
    
    public final void setLanguage(@org.jetbrains.annotations.Nullable()
    java.lang.String language) {
        this.language = language;
    }
    
    public final void setMake(@org.jetbrains.annotations.Nullable()
    java.lang.String make) {
        this.make = make;
    }
    
    public final void setFirmware(@org.jetbrains.annotations.Nullable()
    java.lang.String firmware) {
        this.firmware = firmware;
    }
    
    public final void setPushyRegId(@org.jetbrains.annotations.Nullable()
    java.lang.String pushyRegId) {
        this.pushyRegId = pushyRegId;
    }
    
    public final void setRootAccessGiven(boolean accessGiven) {
        this.rootAccessAllowed = accessGiven;
    }
    
    public final void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
    
    public final void setImsiNo(@org.jetbrains.annotations.Nullable()
    java.lang.String imsiNo) {
        this.imsiNo = imsiNo;
    }
    
    public final void setIccidNo(@org.jetbrains.annotations.Nullable()
    java.lang.String iccidNo) {
        this.iccidNo = iccidNo;
    }
    
    public final void setImsiNo2(@org.jetbrains.annotations.Nullable()
    java.lang.String imsiNo2) {
        this.imsiNo2 = imsiNo2;
    }
    
    public final void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }
    
    public final void setAppVersionName(@org.jetbrains.annotations.Nullable()
    java.lang.String appVersionName) {
        this.appVersionName = appVersionName;
    }
    
    public final void setBuildSerialNumber(@org.jetbrains.annotations.Nullable()
    java.lang.String buildSerialNumber) {
        this.buildSerialNumber = buildSerialNumber;
    }
    
    public final void setGSMSerialNumber(@org.jetbrains.annotations.Nullable()
    java.lang.String gsmSerialNumber) {
        this.gsmSerialNumber = gsmSerialNumber;
    }
    
    public final void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
    
    public final void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
    
    public final void setIsTablet(boolean isTablet) {
        this.tablet = isTablet;
    }
    
    public final void setGcmRegId(@org.jetbrains.annotations.Nullable()
    java.lang.String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }
    
    public final void setICCCIDBasedSIMLockSupported(boolean isICCCIDBasedSIMLockSupported) {
        this.isICCCIDBasedSIMLockSupported = isICCCIDBasedSIMLockSupported;
    }
    
    public final void setIMSIBasedSIMLockSupported(boolean isIMSIBasedSIMLockSupported) {
        this.isIMSIBasedSIMLockSupported = isIMSIBasedSIMLockSupported;
    }
    
    public DeviceInfo() {
        super();
    }
}
