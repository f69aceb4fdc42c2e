package com.fenvelia.mobilock.nuovo.sdk.internal.auth;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A thin wrapper over an implementation of TokenStore used to manage the device auth token.
 */
public enum AuthTokenManager {
    /**
     * The single shared instance; every read and write goes through the preference-backed store
     * under TOKEN_KEY.
     */
    INSTANCE;

    @NotNull
    public static final String TOKEN_KEY = "device-auth-token";
    public static final Companion Companion = new Companion();
    private final TokenStore mStore = new CachedTokenStore();

    @Nullable
    public final String get$app_fullsdkRelease() {
        return mStore.get(TOKEN_KEY);
    }

    public final boolean isAuthenticated$app_fullsdkRelease() {
        // A device counts as authenticated only when the stored token is neither null nor an empty
        // string.
        return !TextUtils.isEmpty(mStore.get(TOKEN_KEY));
    }

    public final void set$app_fullsdkRelease(@Nullable String token) {
        mStore.set(TOKEN_KEY, token);
    }

    /**
     * The token, the authenticated test and the setter under the names callers use, statically
     * (Kotlin) or through INSTANCE (Java).
     */
    @Nullable
    public static String getToken() {
        return INSTANCE.get$app_fullsdkRelease();
    }

    public static boolean isAuthenticated() {
        return INSTANCE.isAuthenticated$app_fullsdkRelease();
    }

    public static void setToken(@Nullable String token) {
        INSTANCE.set$app_fullsdkRelease(token);
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
