/*
 * Maps the SDK's restriction, permission and settings calls onto DevicePolicyManager calls that
 * name the admin component from DeviceAdminUtils. Boolean restrictions go through
 * setUserRestriction, which checks device ownership and reports it. Global settings, package state
 * and keyguard features go to the manager directly. Factory reset protection is a
 * read-modify-write of the Play services package's application restrictions, followed by a
 * broadcast to that package. Key, firmware, MTP and license calls return fixed values, do nothing
 * or throw UnsupportedOperationException, and the Companion can give up device ownership of the
 * app's own package.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.policy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.text.TextUtils;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceAdminUtils;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.PermissionUtils;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ApiLevel;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Single;

/**
 * Restriction provider backed by DevicePolicyManager. Most calls take effect only while this app
 * is device owner, and isPlatformActive() reports exactly that. initialize() must run before any
 * policy call, because mDevicePolicyManager stays null until then.
 */
@android.annotation.TargetApi(value = 21)
public final class DeviceOwnerRestrictionProvider extends com.fenvelia.mobilock.nuovo.sdk.internal.policy.RestrictionProvider {
    @org.jetbrains.annotations.NotNull()
    public static final java.lang.String DEVICE_OWNER = "device_owner";
    @org.jetbrains.annotations.NotNull()
    public static final java.lang.String VERSION = "1.0";
    /**
     * Static holder for clearDeviceOwnerApp, which builds its own manager, so it can run without
     * an initialized provider instance.
     */
    public static final com.fenvelia.mobilock.nuovo.sdk.internal.policy.DeviceOwnerRestrictionProvider.Companion COMPANION = new Companion();
    /**
     * Set only by initialize(); calls wrapped in a catch of Exception turn a null manager into a
     * silent no-op or false, while the unguarded ones throw NullPointerException.
     */
    private android.app.admin.DevicePolicyManager mDevicePolicyManager;
    
    public DeviceOwnerRestrictionProvider(@org.jetbrains.annotations.Nullable()
    android.content.Context context) {
        super(context);
    }
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public java.lang.String getName() {
        return "DO";
    }
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public java.lang.String getVersion() {
        // Returns its own literal rather than VERSION, so the two must be changed together;
        // getEnterpriseVersionNumber parses this value.
        return "1.0";
    }
    
    @android.annotation.TargetApi(value = android.os.Build.VERSION_CODES.M)
    @java.lang.Override()
    public void grantPermissions(@org.jetbrains.annotations.NotNull()
    java.lang.String packageName) {
        // The outer catch covers failures from PermissionUtils or getAdminComponent, so this
        // method logs instead of throwing.
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // Runtime permission grant state exists only from Marshmallow and only for an
                // owner admin; on older releases or without device ownership the call does
                // nothing.
                if (ApiLevel.isAtLeastMarshmallow() && DeviceAdminUtils.Companion.isDeviceOwner()) {
                    // Only dangerous (runtime) permissions need granting; normal ones are granted
                    // at install.
                    List<PermissionInfo> permissions = PermissionUtils.INSTANCE.getDangerousPermissions(packageName);
                    if (permissions.size() > 0) {
                        ComponentName admin = DeviceAdminUtils.Companion.getAdminComponent();
                        for (PermissionInfo info : permissions) {
                            try {
                                // The value 1 is PERMISSION_GRANT_STATE_GRANTED, which grants the
                                // permission and keeps the user from revoking it; the inner catch
                                // lets the remaining permissions still be tried after one fails.
                                mDevicePolicyManager.setPermissionGrantState(admin, packageName, info.name, 1);
                            } catch (Exception e) {
                                // A permission that cannot be granted is skipped.
                            }
                        }
                    }
                }
            } else {
                AppLog.info("grantPermissions called with empty packageName");
            }
        } catch (Exception e) {
            AppLog.info("Exception while auto-granting permission %s", e);
        }
    }
    
    @android.annotation.TargetApi(value = android.os.Build.VERSION_CODES.M)
    @java.lang.Override()
    public void grantPermission(@org.jetbrains.annotations.NotNull()
    java.lang.String packageName, @org.jetbrains.annotations.NotNull()
    java.lang.String permissionName) {
        // Unlike grantPermissions, only the setPermissionGrantState call is guarded here, so a
        // failure in getAdminComponent reaches the caller.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(permissionName)) {
            if (ApiLevel.isAtLeastMarshmallow() && DeviceAdminUtils.Companion.isDeviceOwner()) {
                ComponentName admin = DeviceAdminUtils.Companion.getAdminComponent();
                try {
                    mDevicePolicyManager.setPermissionGrantState(admin, packageName, permissionName, 1);
                } catch (Exception e) {
                    // Grant failures are ignored.
                }
            }
        } else {
            AppLog.info("grantPermissions called with empty packageName or permissionName");
        }
    }
    
    @java.lang.Override()
    public boolean setBackKeyEnabled(boolean enabled) {
        // The device owner API has no control over the navigation keys, so this and the home and
        // recents variants report false to mean not applied.
        return false;
    }
    
    @java.lang.Override()
    public boolean setHomeKeyEnabled(boolean enabled) {
        return false;
    }
    
    @java.lang.Override()
    public boolean setRecentsKeyEnabled(boolean enabled) {
        return false;
    }
    
    @android.annotation.TargetApi(value = android.os.Build.VERSION_CODES.LOLLIPOP)
    @java.lang.Override()
    public boolean setSafeModeEnabled(boolean enabled) throws java.lang.UnsupportedOperationException {
        // The flag is inverted: enabled=true clears no_safe_boot and enabled=false adds it.
        return setUserRestriction("no_safe_boot", !enabled);
    }
    
    @java.lang.Override()
    public boolean setUsbDebuggableEnabled(final boolean enabled) throws java.lang.UnsupportedOperationException {
        // The restriction result is discarded and the method returns true, so true here means only
        // that the work was started, not that both changes applied.
        setUserRestriction("no_debugging_features", !enabled);
        // The global adb setting is written in the background, with a five second timeout.
        Single.fromCallable(new Callable<Void>() {
            @java.lang.Override()
            @org.jetbrains.annotations.Nullable()
            public final Void call() {
                try {
                    DevicePolicyManager manager = mDevicePolicyManager;
                    // A null manager or missing admin rights throws inside the try and is
                    // swallowed, leaving adb_enabled unchanged.
                    manager.setGlobalSetting(DeviceAdminUtils.Companion.getAdminComponent(), "adb_enabled",
                            enabled ? "1" : "0");
                } catch (Exception e) {
                    // Failures to change the setting are ignored.
                }
                return null;
            }
        }).timeout(5L, TimeUnit.SECONDS).subscribeOn(rx.schedulers.Schedulers.io()).subscribe();
        return true;
    }
    
    @android.annotation.TargetApi(value = android.os.Build.VERSION_CODES.LOLLIPOP)
    @java.lang.Override()
    public boolean setUsbStorageAccessEnabled(boolean enabled) throws java.lang.UnsupportedOperationException {
        try {
            // True only when setGlobalSetting did not throw; this call does not check device
            // ownership first.
            mDevicePolicyManager.setGlobalSetting(DeviceAdminUtils.Companion.getAdminComponent(), "usb_mass_storage_enabled",
                    enabled ? "1" : "0");
        } catch (Exception e) {
            // A failed write is reported as false.
            return false;
        }
        return true;
    }
    
    @java.lang.Override()
    public boolean setFactoryResetEnabled(boolean enabled) throws java.lang.UnsupportedOperationException {
        // Inverted like the other toggles: enabled=false adds no_factory_reset.
        return setUserRestriction("no_factory_reset", !enabled);
    }
    
    @java.lang.Override()
    public boolean setFirmwareDownloadModeAllowed(boolean enabled) throws java.lang.UnsupportedOperationException {
        return false;
    }
    
    @java.lang.Override()
    public boolean setGuestModeEnabled(boolean enabled) throws java.lang.UnsupportedOperationException {
        // Uses the same no_add_user key as logAndSetAllowAddUser, so whichever of the two runs
        // last decides the state.
        return setUserRestriction("no_add_user", !enabled);
    }
    
    @java.lang.Override()
    public boolean setMtpAccessEnabled(boolean enabled) throws java.lang.UnsupportedOperationException {
        return false;
    }
    
    @android.annotation.TargetApi(value = android.os.Build.VERSION_CODES.LOLLIPOP)
    private final boolean setUserRestriction(java.lang.String key, boolean active) {
        boolean applied = false;
        try {
            if (DeviceAdminUtils.Companion.isDeviceOwner()) {
                if (active) {
                    mDevicePolicyManager.addUserRestriction(DeviceAdminUtils.Companion.getAdminComponent(), key);
                } else {
                    mDevicePolicyManager.clearUserRestriction(DeviceAdminUtils.Companion.getAdminComponent(), key);
                }
            }
            // Reached only when the add or clear did not throw, so true means the call ran while
            // the app was device owner.
            applied = DeviceAdminUtils.Companion.isDeviceOwner();
        } catch (SecurityException e) {
            // Reported as not applied.
        }
        return applied;
    }
    
    @java.lang.Override()
    public double getEnterpriseVersionNumber() {
        // Parses "1.0" from getVersion into 1.0.
        return Double.parseDouble(getVersion());
    }
    
    @java.lang.Override()
    public void initialize() {
        // Every policy method below reads this field, so the provider is unusable until this call
        // completes.
        mDevicePolicyManager = DeviceUtils.INSTANCE.getDevicePolicyManager();
    }
    
    @java.lang.Override()
    public boolean unlockDeviceAdmin() {
        return false;
    }
    
    @java.lang.Override()
    public boolean lockDeviceAdmin() {
        return false;
    }
    
    @java.lang.Override()
    public void setVersion(float version) {
        // Versions are fixed for this provider; this and the two license calls below throw, so
        // callers must not route licensing through it.
        throw new UnsupportedOperationException();
    }
    
    @java.lang.Override()
    public void activateLicense(@org.jetbrains.annotations.Nullable()
    com.fenvelia.mobilock.nuovo.sdk.internal.models.EnterpriseLicenseKey licenseKey) {
        throw new UnsupportedOperationException();
    }
    
    @java.lang.Override()
    public void handleLicenseActivationResult(@org.jetbrains.annotations.Nullable()
    android.content.Intent intent) {
        throw new UnsupportedOperationException();
    }
    
    @java.lang.Override()
    public boolean isLicenseActivationStarted() {
        // No license flow exists here; together with isLicenseActivated returning true, the
        // provider always counts as licensed.
        return false;
    }
    
    @java.lang.Override()
    public void initPlatformProvider(@org.jetbrains.annotations.Nullable()
    com.fenvelia.mobilock.nuovo.sdk.internal.policy.RestrictionProvider platformProvider) {
    }
    
    @java.lang.Override()
    public void onApplicationUpgrade() {
    }
    
    @java.lang.Override()
    public void blockPackageUninstall(boolean shouldBlock, @org.jetbrains.annotations.Nullable()
    java.util.List<java.lang.String> packageList) {
    }
    
    @java.lang.Override()
    public void activateBackwardCompatibleLicenseKey(@org.jetbrains.annotations.Nullable()
    java.lang.String status) {
    }
    
    @java.lang.Override()
    public void logAndSetAllowAddUser(boolean allowed) {
        // The outer check logs only when a change will be attempted; setUserRestriction repeats
        // the device owner check itself.
        if (ApiLevel.INSTANCE.isAtLeastLollipop() && DeviceAdminUtils.Companion.isDeviceOwner()) {
            AppLog.info("RestrictionProvider -> allow add user? " + allowed);
            setUserRestriction("no_add_user", !allowed);
        }
    }
    
    @java.lang.Override()
    public boolean canGrantPermissions() {
        // Same condition the two grant methods test, so true means a grant will at least be
        // attempted.
        return ApiLevel.isAtLeastMarshmallow() && DeviceAdminUtils.Companion.isDeviceOwner();
    }
    
    @android.annotation.SuppressLint(value = "MissingPermission")
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public java.lang.String getSerialNumber() {
        String serial;
        try {
            // From Oreo the serial needs Build.getSerial, which throws SecurityException without
            // phone state privilege; any exception turns into the string "Unknown".
            if (ApiLevel.INSTANCE.isAtLeastOreo()) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            serial = "Unknown";
        }
        return serial;
    }
    
    @org.jetbrains.annotations.Nullable()
    @java.lang.Override()
    public java.lang.Boolean setBackUpServices(boolean enabled) {
        // The backup service call exists only from Oreo; below that, or with a null manager,
        // nothing happens but true is still returned.
        if (ApiLevel.isAtLeastOreo()) {
            DevicePolicyManager manager = mDevicePolicyManager;
            if (manager != null) {
                manager.setBackupServiceEnabled(DeviceAdminUtils.Companion.getAdminComponent(), enabled);
            }
        }
        return true;
    }
    
    @java.lang.Override()
    public boolean isPlatformActive() {
        return DeviceAdminUtils.Companion.isDeviceOwner();
    }
    
    @java.lang.Override()
    public boolean isLicenseActivated() {
        return true;
    }

    @java.lang.Override()
    public com.fenvelia.mobilock.nuovo.sdk.EnrollmentMode getEnrollmentMode() {
        // This provider enrols as device owner; whether it can do so now is canUseDo().
        return com.fenvelia.mobilock.nuovo.sdk.EnrollmentMode.DEVICE_OWNER;
    }

    @java.lang.Override()
    public void setPackageSuspended(java.lang.String packageName, boolean suspended) {
        // Suspends or restores a single package; the array of packages that could not be changed,
        // returned by the manager, is ignored.
        mDevicePolicyManager.setPackagesSuspended(DeviceAdminUtils.Companion.getAdminComponent(), new String[]{packageName}, suspended);
    }

    @java.lang.Override()
    public void setPackageHidden(java.lang.String packageName, boolean hidden) {
        mDevicePolicyManager.setApplicationHidden(DeviceAdminUtils.Companion.getAdminComponent(), packageName, hidden);
    }

    @java.lang.Override()
    public void setAutoTimeAndTimeZone(boolean required) {
        // Requires automatic time; the time zone is not set by a separate call here.
        mDevicePolicyManager.setAutoTimeRequired(DeviceAdminUtils.Companion.getAdminComponent(), required);
    }

    @java.lang.Override()
    public void setAllowOutgoingPhoneCalls(boolean allow) {
        // Inverted: allow=false adds no_outgoing_calls.
        setUserRestriction("no_outgoing_calls", !allow);
    }

    @java.lang.Override()
    public void setMessagingAppEnabled(boolean enabled) {
        setUserRestriction("no_sms", !enabled);
    }

    @java.lang.Override()
    public void applyUserRestriction(java.lang.String restriction, boolean restricted) {
        // Passed through without inversion: restricted=true adds the named restriction.
        setUserRestriction(restriction, restricted);
    }

    @java.lang.Override()
    public void setKeyguardRestriction(int features, boolean restricted) {
        // When restricted is false, 0 is written, which re-enables every keyguard feature, not
        // only the bits in features; for example features=6 with restricted=true disables exactly
        // bits 2 and 4.
        mDevicePolicyManager.setKeyguardDisabledFeatures(DeviceAdminUtils.Companion.getAdminComponent(), restricted ? features : 0);
    }

    @java.lang.Override()
    public void clearLockTaskPackages() {
        // An empty array removes every package from the lock task allowlist.
        mDevicePolicyManager.setLockTaskPackages(DeviceAdminUtils.Companion.getAdminComponent(), new String[0]);
    }

    // Factory reset protection is handed to Google Play services as its application restrictions:
    // the accounts that may unlock the device after a reset, and whether protection is off.
    @java.lang.Override()
    public void setFrpEnabled(boolean enabled) {
        // Read-modify-write keeps the account list and any other keys already in the bundle;
        // enabled=false stores true for the disable flag.
        android.os.Bundle frp = frpRestrictions();
        frp.putBoolean("disableFactoryResetProtectionAdmin", !enabled);
        setFrpRestrictions(frp);
    }

    @java.lang.Override()
    public void setFrpIds(java.lang.String[] accountIds) {
        android.os.Bundle frp = frpRestrictions();
        // Replaces the whole account list; passing an empty array stores an empty list rather than
        // removing the key.
        frp.putStringArray("factoryResetProtectionAdmin", accountIds);
        setFrpRestrictions(frp);
    }

    @java.lang.Override()
    public void clearFrpIds() {
        android.os.Bundle frp = frpRestrictions();
        // Only the account list is removed; the disable flag set by setFrpEnabled stays as it was.
        frp.remove("factoryResetProtectionAdmin");
        setFrpRestrictions(frp);
    }

    private android.os.Bundle frpRestrictions() {
        // Reads the restrictions this admin last set for the Play services package, so edits build
        // on earlier writes.
        return mDevicePolicyManager.getApplicationRestrictions(DeviceAdminUtils.Companion.getAdminComponent(), GMS_PACKAGE);
    }

    private void setFrpRestrictions(android.os.Bundle frp) {
        mDevicePolicyManager.setApplicationRestrictions(DeviceAdminUtils.Companion.getAdminComponent(), GMS_PACKAGE, frp);
        // The broadcast tells Play services to reread its restrictions; setPackage limits delivery
        // to that package.
        Nuovo.Companion.instance().context().sendBroadcast(new android.content.Intent("com.google.android.gms.auth.FRP_CONFIG_CHANGED").setPackage(GMS_PACKAGE));
    }

    private static final String GMS_PACKAGE = "com.google.android.gms";
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        public final void clearDeviceOwnerApp() {
            // Runs only while the app is device owner; clearing a role the app does not hold is
            // skipped instead of attempted.
            if (DeviceAdminUtils.Companion.isDeviceOwner()) {
                try {
                    DevicePolicyManager manager = DeviceUtils.INSTANCE.getDevicePolicyManager();
                    // Clears ownership for the package of the SDK's own context, using a manager
                    // fetched here rather than any provider field.
                    manager.clearDeviceOwnerApp(Nuovo.Companion.instance().context().getPackageName());
                } catch (Exception e) {
                    // Failures to clear the device owner are ignored.
                }
            }
        }
    }
}
