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

    public final boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public final boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public final boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * True on API 26 and 27 only.
     */
    public final boolean isOreoOnly() {
        return isAtLeastOreo() && !isAtLeastP();
    }

    // True on API 24 and 25 only
    public final boolean isNougat() {
        int sdk = Build.VERSION.SDK_INT;
        return sdk == 24 || sdk == 25;
    }

    public final boolean isAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public final boolean isAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public final boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public final boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public final boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public final boolean isAtLeastLollipopMr1() {
        return Build.VERSION.SDK_INT >= 22;
    }

    public final boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public final boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= 24;
    }

    /**
     * True on API 23 only.
     */
    public final boolean isMarshmallowOnly() {
        return isAtLeastMarshmallow() && !isAtLeastNougat();
    }
}
