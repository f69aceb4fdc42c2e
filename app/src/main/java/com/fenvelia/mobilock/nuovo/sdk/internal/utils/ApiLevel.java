/*
 * Answers Android version questions by comparing Build.VERSION.SDK_INT with fixed API numbers. The
 * enum has one constant, and every check is a static method, so callers need no instance. The two
 * "Only" checks combine two threshold methods rather than reading SDK_INT themselves.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.utils;

import android.os.Build;

/**
 * Checks against the running SDK_INT. Each isAtLeast method includes its own level, so
 * isAtLeastLollipop is true on 21 itself.
 */
public enum ApiLevel {
    INSTANCE;

    ApiLevel() {
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * True on API 26 and 27 only.
     */
    public static boolean isOreoOnly() {
        // On 27 the first check is true and the second false, giving true; on 28 both are true,
        // giving false.
        return isAtLeastOreo() && !isAtLeastP();
    }

    // True on API 24 and 25 only
    public static boolean isNougat() {
        int sdk = Build.VERSION.SDK_INT;
        // Tests equality rather than a lower bound, so on 26 this is false while isAtLeastNougat
        // is true.
        return sdk == 24 || sdk == 25;
    }

    public static boolean isAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isAtLeastLollipop() {
        // On 20 this is false while isAtLeastKitKat is true.
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isAtLeastLollipopMr1() {
        return Build.VERSION.SDK_INT >= 22;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= 24;
    }

    /**
     * True on API 23 only.
     */
    public static boolean isMarshmallowOnly() {
        // On 24 isAtLeastNougat becomes true and turns this false.
        return isAtLeastMarshmallow() && !isAtLeastNougat();
    }
}
