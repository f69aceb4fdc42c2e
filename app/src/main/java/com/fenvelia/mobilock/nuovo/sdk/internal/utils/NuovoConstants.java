/*
 * Gathers shared constants: the preference file and key names, HTTP timeouts, header names, the
 * database file name, and the "1"/"0" strings used for stored flags.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.utils;

import org.jetbrains.annotations.NotNull;

public final class NuovoConstants {
    @NotNull
    public static final java.lang.String PREFS_NAME = "nu_prefs";
    /**
     * Both timeouts are in seconds, 45 each.
     */
    public static final long CONNECT_TIMEOUT_SECONDS = 45L;
    public static final long READ_TIMEOUT_SECONDS = 45L;
    /**
     * Preference keys: changing any string loses access to values already saved under the old
     * text.
     */
    @NotNull
    public static final java.lang.String PREF_IS_ENROLLED = "nu_is_enrolled";
    @NotNull
    public static final java.lang.String PREF_IS_LOCKED = "nu_is_locked";
    @NotNull
    public static final java.lang.String LICENSE_ACTIVATED_KEY = "is_license_activated";
    @NotNull
    public static final java.lang.String BLOCK_PKG_UNINSTALL_LIST_KEY = "key_block_pkg_uninstall_list";
    @NotNull
    public static final java.lang.String BLOCK_PKG_UNINSTALL_KEY = "key_block_pkg_uninstall";
    @NotNull
    public static final java.lang.String ENROLLMENT_CODE_KEY = "enrollment_code";
    /**
     * Holds the same string as SIM_SWAP_LOCK_STATUS_PREF, so both names address one stored entry.
     */
    @NotNull
    public static final java.lang.String SIM_SWAP_LOCK_STATUS_KEY = "key_sync_sim_swap_lock_status";
    @NotNull
    public static final java.lang.String LAST_SCHEDULED_LOCK_TIME_KEY = "last_locked_by_scheduled_lock_time";
    @NotNull
    public static final java.lang.String LOCKED_BY_FIRST_OR_NEXT_DATE_KEY = "locked_by_first_or_next_date";
    @NotNull
    public static final java.lang.String ASKED_GOOGLE_ACCOUNT_KEY = "asked_to_add_google_account";
    @NotNull
    public static final java.lang.String ASKED_ADDITIONAL_PERMISSIONS_KEY = "asked_additional_permissions";
    @NotNull
    public static final java.lang.String ALLOW_FOREGROUND_SERVICE_KEY = "allow_foreground_service";
    @NotNull
    public static final java.lang.String DEVICE_ID_KEY = "key_device_id";
    @NotNull
    public static final java.lang.String TIME_ZONE_ID_KEY = "selected_time_zone_id";
    @NotNull
    public static final java.lang.String SIM_SWAP_LOCK_STATUS_PREF = "key_sync_sim_swap_lock_status";
    @NotNull
    public static final java.lang.String LAST_PING_ALARM_EXECUTED_KEY = "last_ping_alarm_ecevuted";
    @NotNull
    public static final java.lang.String LAST_PING_TO_SERVER_KEY = "last_ping_to_server";
    @NotNull
    public static final java.lang.String SCHEDULED_LOCK_TIME_KEY = "key_scheduled_lock_time";
    /**
     * Flags are stored as "1" or "0" rather than booleans, so compare against these constants.
     * Boolean.parseBoolean("1") would give false.
     */
    @NotNull
    public static final java.lang.String TRUE_VALUE = "1";
    @NotNull
    public static final java.lang.String FALSE_VALUE = "0";
    @NotNull
    public static final java.lang.String AUTHORIZATION_HEADER = "Authorization";
    @NotNull
    public static final java.lang.String DEVICE_SECURE_ID_HEADER = "X-Device-Secure-ID";
    @NotNull
    public static final java.lang.String DATABASE_NAME = "nuovo.db";
    /**
     * Single instance alongside the static fields; the private constructor prevents creating any
     * other.
     */
    public static final com.fenvelia.mobilock.nuovo.sdk.internal.utils.NuovoConstants INSTANCE = new NuovoConstants();

    private NuovoConstants() {
        super();
    }
}
