/*
 * Checks runtime permissions against the SDK context and lists the permissions a package requests
 * at the dangerous protection level. checkSelfPermission rejects null arguments and then delegates
 * to ContextCompat, and isPermissionGranted applies it to the SDK context. getDangerousPermissions
 * takes the requested permission names from DeviceUtils and looks each one up in the
 * PackageManager. The nested Permissions enum maps its constants to platform permission strings,
 * and its Companion collects them all into a list.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.content.ContextCompat;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PermissionUtils {
    public static final com.fenvelia.mobilock.nuovo.sdk.internal.utils.PermissionUtils INSTANCE = new PermissionUtils();

    private PermissionUtils() {
        super();
    }

    /**
     * A null context or permission throws NullPointerException before ContextCompat is reached.
     * Otherwise the result is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    public final int checkSelfPermission(@org.jetbrains.annotations.Nullable()
                                         final android.content.Context context, @org.jetbrains.annotations.Nullable()
                                         final java.lang.String permission) {
        if (context == null) {
            Intrinsics.throwNpe();
        }
        if (permission == null) {
            Intrinsics.throwNpe();
        }
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static boolean isPermissionGranted(@org.jetbrains.annotations.NotNull()
                                             final java.lang.String permission) {
        // Only an exact match with PERMISSION_GRANTED counts, so a denied result of -1 gives
        // false.
        return INSTANCE.checkSelfPermission(Nuovo.Companion.instance().context(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @org.jetbrains.annotations.Nullable()
    public final java.util.List<android.content.pm.PermissionInfo> getDangerousPermissions(@org.jetbrains.annotations.Nullable()
                                                                                           final java.lang.String packageName) {
        List<PermissionInfo> dangerousPermissions = new ArrayList<>();
        DeviceUtils utils = DeviceUtils.INSTANCE;
        if (packageName == null) {
            Intrinsics.throwNpe();
        }
        // A null list from DeviceUtils throws rather than being treated as empty.
        List<String> requestedPermissions = utils.getAllRequestedPermissions(packageName);
        if (requestedPermissions == null) {
            Intrinsics.throwNpe();
        }
        for (String requestedPermission : requestedPermissions) {
            try {
                PermissionInfo permissionInfo = Nuovo.Companion.instance().context()
                        .getPackageManager().getPermissionInfo(requestedPermission, 0);
                // The mask keeps only the base protection level, so extra flag bits cannot hide a
                // dangerous entry. For example, dangerous combined with a flag bit still masks
                // down to PROTECTION_DANGEROUS.
                if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
                    continue;
                }
                dangerousPermissions.add(permissionInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // Unknown permissions are skipped
            }
        }
        // The list is never null; it is empty when nothing requested is dangerous or no permission
        // resolves.
        return dangerousPermissions;
    }

    /**
     * Maps each constant to its platform permission string. SYSTEM_OVERLAY is the one constant
     * whose name differs from its string, which is SYSTEM_ALERT_WINDOW.
     */
    public static enum Permissions {
        ACCESS_COARSE_LOCATION("android.permission.ACCESS_COARSE_LOCATION"), ACCESS_FINE_LOCATION("android.permission.ACCESS_FINE_LOCATION"), READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE"), WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE"), GET_ACCOUNTS("android.permission.GET_ACCOUNTS"), READ_PHONE_STATE("android.permission.READ_PHONE_STATE"), CAMERA("android.permission.CAMERA"), SYSTEM_OVERLAY("android.permission.SYSTEM_ALERT_WINDOW"), WRITE_SETTINGS("android.permission.WRITE_SETTINGS");
        public static final com.fenvelia.mobilock.nuovo.sdk.internal.utils.PermissionUtils.Permissions.Companion Companion = new Companion();
        @org.jetbrains.annotations.NotNull()
        private java.lang.String permission;

        Permissions(java.lang.String permission) {
            this.permission = permission;
        }

        @org.jetbrains.annotations.NotNull()
        public final java.lang.String getPermission() {
            return permission;
        }

        /**
         * Returns the same field as getPermission.
         */
        @org.jetbrains.annotations.NotNull()
        public final java.lang.String getPermissionString() {
            return permission;
        }

        /**
         * Changes the string for every user of this constant, and later getAllPermissions calls
         * return the new value.
         */
        public final void setPermission(@org.jetbrains.annotations.NotNull()
                                        java.lang.String permission) {
            this.permission = permission;
        }

        public static final class Companion {

            private Companion() {
                super();
            }

            /**
             * Builds a fresh list of the permission strings in declaration order on each call. It
             * is typed List<?>, but every element is a String.
             */
            @NotNull
            public final java.util.List<?> getAllPermissions() {
                List<String> permissions = new ArrayList<>();
                Permissions[] values = Permissions.values();
                for (Permissions value : values) {
                    permissions.add(value.getPermissionString());
                }
                return permissions;
            }
        }
    }
}
