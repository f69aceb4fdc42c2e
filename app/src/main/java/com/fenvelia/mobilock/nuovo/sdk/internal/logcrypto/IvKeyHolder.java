/*
 * Holds, in one process-wide static field, the preference name that IvPreferences uses for the IV,
 * "key_iv" by default. Changing it makes the next stream opener find no IV and save a new one.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto;

import org.jetbrains.annotations.NotNull;

public final class IvKeyHolder {

    public static final IvKeyHolder INSTANCE = new IvKeyHolder();

    @NotNull
    private static String ivKeyName = "key_iv";

    private IvKeyHolder() {
    }

    @NotNull
    public final String getIvKeyName() {
        return ivKeyName;
    }

    public final void setIvKeyName(@NotNull String name) {
        ivKeyName = name;
    }

}
