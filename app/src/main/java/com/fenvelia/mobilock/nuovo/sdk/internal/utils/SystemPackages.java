/*
 * Holds package and process names of system components as constants for other code to match
 * against. These cover phone and telecom, in-call screens including vendor variants, settings,
 * system UI, contacts, the app store, search, SIM toolkit, a browser and GMS.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.utils;

import org.jetbrains.annotations.NotNull;

public final class SystemPackages {
    @NotNull
    public static final java.lang.String SIM_PREFERENCE_PROVIDER_PACKAGE = "com.motorola.android.providers.userpreferredsim";
    @NotNull
    public static final java.lang.String PHONE_PACKAGE = "com.android.phone";
    @NotNull
    public static final java.lang.String INCALL_UI_PACKAGE = "com.android.incallui";
    @NotNull
    public static final java.lang.String ASUS_INCALL_UI_PACKAGE = "com.asus.asusincallui";
    /**
     * Unlike the other constants, this is a process name rather than a package name.
     */
    @NotNull
    public static final java.lang.String ACORE_PROCESS = "android.process.acore";
    @NotNull
    public static final java.lang.String TELECOM_PACKAGE = "com.android.server.telecom";
    @NotNull
    public static final java.lang.String SETTINGS_PACKAGE = "com.android.settings";
    @NotNull
    public static final java.lang.String SYSTEM_UI_PACKAGE = "com.android.systemui";
    @NotNull
    public static final java.lang.String SAMSUNG_INCALL_UI_PACKAGE = "com.samsung.android.incallui";
    @NotNull
    public static final java.lang.String SAMSUNG_CONTACTS_PACKAGE = "com.samsung.android.contacts";
    @NotNull
    public static final java.lang.String PLAY_STORE_PACKAGE = "com.android.vending";
    @NotNull
    public static final java.lang.String GOOGLE_SEARCH_PACKAGE = "com.google.android.googlequicksearchbox";
    @NotNull
    public static final java.lang.String STK_PACKAGE = "com.android.stk";
    @NotNull
    public static final java.lang.String SAMSUNG_BROWSER_PACKAGE = "com.sec.android.app.sbrowser";
    @NotNull
    public static final java.lang.String GMS_PACKAGE = "com.google.android.gms";
    /**
     * Single instance; all the constants are static, so the instance carries no state.
     */
    public static final com.fenvelia.mobilock.nuovo.sdk.internal.utils.SystemPackages INSTANCE = new SystemPackages();

    private SystemPackages() {
        super();
    }
}
