/*
 * Keeps the IV as a Base64 string in the default SharedPreferences, under the name taken from
 * IvKeyHolder. CryptoUtils loads it before setting up each cipher and saves one only when none is
 * found.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import org.jetbrains.annotations.Nullable;

public final class IvPreferences {
    public static final IvPreferences INSTANCE = new IvPreferences();

    private IvPreferences() {
    }

    @Nullable
    public final byte[] loadIv(@Nullable Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String iv = preferences.getString(IvKeyHolder.INSTANCE.getIvKeyName(), null);
        // A missing or empty value returns null, which makes the caller create a new IV.
        if (!TextUtils.isEmpty(iv)) {
            // Flag 0 is Base64.DEFAULT, the same flag saveIv encodes with.
            return Base64.decode(iv, 0);
        }
        return null;
    }

    public final boolean saveIv(@Nullable Context context, @Nullable byte[] iv) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        IvKeyHolder ivKeyHolder = IvKeyHolder.INSTANCE;
        String encodeToString = Base64.encodeToString(iv, 0);
        // commit writes synchronously and returns whether it succeeded; CryptoUtils ignores this
        // result.
        return editor.putString(ivKeyHolder.getIvKeyName(), encodeToString).commit();
    }
}
