/*
 * The base class for restriction providers holds a Context and gives a default for each
 * capability, so a subclass overrides only what its platform supports. Boolean setters return
 * false by default, meaning the change was not applied. Void actions do nothing by default. The
 * status queries report no active platform, no licence and enrollment mode NOT_SUPPORTED.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.policy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvelia.mobilock.nuovo.sdk.EnrollmentMode;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.EnterpriseLicenseKey;

import java.util.List;

/**
 * A provider of device restrictions (ComplianceManager's KnoxLicenseInfo): the device owner
 * provider or the platform one. A restriction this provider cannot apply is left alone: its
 * setter returns false or does nothing.
 */
public abstract class RestrictionProvider {
    /**
     * Set once at construction and possibly null; subclasses use it to reach the platform.
     */
    protected final Context context;

    public RestrictionProvider(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public abstract String getVersion();

    /**
     * Defaults to 0 when there is no platform version to report.
     */
    public double getEnterpriseVersionNumber() { return 0; }

    public void setVersion(float version) { }

    public void initialize() { }

    /** The platform behind this provider can be used now. */
    public boolean isPlatformActive() { return false; }

    public boolean isLicenseActivated() { return false; }

    public boolean isLicenseActivationStarted() { return false; }

    /**
     * Defaults to null, meaning this provider has no licence key.
     */
    public String getLicenseKey() { return null; }

    public void activateLicense(EnterpriseLicenseKey licenseKey) { }

    public void activateBackwardCompatibleLicenseKey(String status) { }

    /** Gives up the licence this provider holds for the package, if any. */
    public void clearLicense(String packageName) { }

    public void handleLicenseActivationResult(Intent intent) { }

    /**
     * A hook that hands this provider another provider to work with; it does nothing by default.
     */
    public void initPlatformProvider(RestrictionProvider platformProvider) { }

    public void onApplicationUpgrade() { }

    /**
     * Providers that cannot enrol the device keep this default.
     */
    public EnrollmentMode getEnrollmentMode() { return EnrollmentMode.NOT_SUPPORTED; }

    public String getSerialNumber() { return null; }

    /**
     * Defaults to false; grantPermissions and grantPermission do nothing in this class.
     */
    public boolean canGrantPermissions() { return false; }

    public void grantPermissions(String packageName) { }

    public void grantPermission(String packageName, String permissionName) { }

    /**
     * Each key and feature setter returns true only when a subclass applied the change; the
     * default false means the restriction was left as it was.
     */
    public boolean setBackKeyEnabled(boolean enabled) { return false; }

    public boolean setHomeKeyEnabled(boolean enabled) { return false; }

    public boolean setRecentsKeyEnabled(boolean enabled) { return false; }

    public boolean setSafeModeEnabled(boolean enabled) { return false; }

    public boolean setUsbDebuggableEnabled(boolean enabled) { return false; }

    public boolean setUsbStorageAccessEnabled(boolean enabled) { return false; }

    public boolean setFactoryResetEnabled(boolean enabled) { return false; }

    public boolean setFirmwareDownloadModeAllowed(boolean enabled) { return false; }

    public boolean setGuestModeEnabled(boolean enabled) { return false; }

    public boolean setMtpAccessEnabled(boolean enabled) { return false; }

    public void logAndSetAllowAddUser(boolean allowed) { }

    /**
     * Both admin lock calls default to false, meaning no change was made.
     */
    public boolean lockDeviceAdmin() { return false; }

    public boolean unlockDeviceAdmin() { return false; }

    /**
     * Returns a boxed Boolean, unlike the other setters, and still defaults to false.
     */
    public Boolean setBackUpServices(boolean enabled) { return false; }

    public void blockPackageUninstall(boolean shouldBlock, List<String> packageList) { }

    public void setPackageSuspended(String packageName, boolean suspended) { }

    public void setPackageHidden(String packageName, boolean hidden) { }

    public void setPackageDisabled(String packageName, boolean disabled) { }

    public void setAutoTimeAndTimeZone(boolean required) { }

    public void setAllowOutgoingPhoneCalls(boolean allow) { }

    public void setMessagingAppEnabled(boolean enabled) { }

    /** Adds the user restriction when restricted is true, clears it otherwise. */
    public void applyUserRestriction(String restriction, boolean restricted) { }

    /** Turns the given keyguard features off while restricted, back on otherwise. */
    public void setKeyguardRestriction(int features, boolean restricted) { }

    public void setAdvancedFrpEnabled(boolean enabled) { }

    public void setFrpEnabled(boolean enabled) { }

    public void setFrpIds(String[] accountIds) { }

    public void clearFrpIds() { }

    /**
     * Defaults to false; setPreferredLauncher and clearPreferredLauncher do nothing in this class.
     */
    public boolean supportsPreferredLauncher() { return false; }

    public void setPreferredLauncher(ComponentName launcher) { }

    public void clearPreferredLauncher(ComponentName launcher) { }

    public void clearLockTaskPackages() { }

    /**
     * Does nothing by default; only a subclass can send the key code.
     */
    public void injectKeyEvent(int keyCode) { }
}
