/*
 * Answers device-administration questions about the SDK's own package and removes its admin role,
 * all through the DevicePolicyManager that DeviceUtils supplies. The enum has a single constant,
 * and the work is done by static methods on the nested Companion. Each method either builds the
 * admin ComponentName from the SDK context and the NuovoDeviceAdmin class, or queries by the
 * context's package name. A missing policy manager is turned into a thrown NullPointerException,
 * which the query methods catch and report as false, and removal silently swallows.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import androidx.annotation.RequiresApi;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Single-constant enum; all behaviour lives in the static Companion.
 */
public enum DeviceAdminUtils {
    INSTANCE;

    public static final Companion companion = new Companion();

    DeviceAdminUtils() {
    }

    public static final class Companion {

        private Companion() {
            super();
        }

        /**
         * Removes the SDK's admin component and then notifies ComplianceManager. If removal
         * throws, including when no policy manager exists, the notification is skipped and nothing
         * is reported.
         */
        public static void removeDeviceAdmin() {
            try {
                DevicePolicyManager manager = DeviceUtils.INSTANCE.getDevicePolicyManager();
                if (manager == null) {
                    Intrinsics.throwNpe();
                }
                manager.removeActiveAdmin(getAdminComponent());
                ComplianceManager.INSTANCE.onAdminRemoved();
            } catch (Exception e) {
                // Failures while removing the admin are ignored
            }
        }

        @NotNull
        public static ComponentName getAdminComponent() {
            // Uses the SDK context's package, so removal and the active check refer to the same
            // receiver component.
            return new ComponentName(Nuovo.Companion.instance().context(), NuovoDeviceAdmin.class);
        }

        public static boolean isAdminActive() {
            try {
                DevicePolicyManager manager = DeviceUtils.INSTANCE.getDevicePolicyManager();
                if (manager == null) {
                    Intrinsics.throwNpe();
                }
                return manager.isAdminActive(DeviceAdminUtils.companion.getAdminComponent());
            } catch (Exception e) {
                return false;
            }
        }

        public static boolean isDeviceOwner() {
            DevicePolicyManager manager = DeviceUtils.INSTANCE.getDevicePolicyManager();
            // isDeviceOwnerApp needs API 18; on older levels the answer is false without querying.
            if (ApiLevel.INSTANCE.isAtLeastJellyBeanMr2()) {
                try {
                    if (manager == null) {
                        Intrinsics.throwNpe();
                    }
                    return manager.isDeviceOwnerApp(Nuovo.Companion.instance().context().getPackageName());
                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        }

        public static boolean isDeviceOrProfileOwner() {
            // Short-circuits: the profile-owner query runs only when the app is not device owner.
            return DeviceAdminUtils.companion.isDeviceOwner() || DeviceAdminUtils.companion.isProfileOwner();
        }

        /**
         * Any failure, including a missing policy manager, is logged as a warning and reported as
         * not permitted.
         */
        @RequiresApi(api = 21)
        public static boolean isLockTaskPermitted() {
            DevicePolicyManager manager = DeviceUtils.INSTANCE.getDevicePolicyManager();
            try {
                if (manager == null) {
                    Intrinsics.throwNpe();
                }
                return manager.isLockTaskPermitted(Nuovo.Companion.instance().context().getPackageName());
            } catch (Exception e) {
                AppLog.warn("EMM : Getting exception while check isLockTaskPermittedForSelf %s", e);
                return false;
            }
        }

        /**
         * The IMSI is readable before Android 10, and from then on only by the device owner.
         */
        public static boolean isImsiAccessAllowed() {
            return !ApiLevel.isAtLeastQ() || isDeviceOwner();
        }

        public static boolean isProfileOwner() {
            DevicePolicyManager manager = DeviceUtils.INSTANCE.getDevicePolicyManager();
            // isProfileOwnerApp needs API 21; below it the result is false without querying.
            if (ApiLevel.INSTANCE.isAtLeastLollipop()) {
                try {
                    if (manager == null) {
                        Intrinsics.throwNpe();
                    }
                    return manager.isProfileOwnerApp(Nuovo.Companion.instance().context().getPackageName());
                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        }
    }
}
