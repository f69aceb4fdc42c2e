/*
 * Holds permission name strings as constants, nested under Permissions, so callers need not repeat
 * the literals.
 */
package com.jalrenor.pay24;

public final class PermissionNames {

    public static final class Permissions {
        public static final String SET_UP_ENVIRONMENT_PERMISSION = "com.fenvelia.nuovo.permission.SET_UP_ENVIRONMENT";
        public static final String SUPPORT_PERMISSION = "com.promobi.mobilock.supportlibclient.SUPPORT_PERMISSION";
    }
}
