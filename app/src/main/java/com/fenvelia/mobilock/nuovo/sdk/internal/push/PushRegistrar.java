/*
 * Defines what a push provider must offer: fetching a token as an Observable, clearing it, naming
 * its provider type and saying whether it is available for a context. PushToken pairs the provider
 * type with the token string, and either may be null. The string constants give shared keys and
 * values for the registration type, the registration id and the token-synced flag.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.push;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;

/**
 * Base class for push providers.
 */
public abstract class PushRegistrar {

    public static final String gcmValue = "gcm";

    public static final String pushRegTypeKey = "push_reg_type";

    public static final String pushyValue = "pushy";

    public static final String registrationIdKey = "registration_id";
    /**
     * A Simple flag that we use to remember if we synced
     * the current token to the server or not
     */
    public static final String tokenSyncedKey = "TOKEN_SYNCED";

    public enum RegistrarType {
        FCM,
        PUSHY
    }

    public static final class PushToken {

        @Nullable
        private final RegistrarType type;
        @Nullable
        private final String token;

        public PushToken(@Nullable RegistrarType registrarType, @Nullable String token) {
            this.type = registrarType;
            this.token = token;
        }

        @Nullable
        public final RegistrarType getType() {
            return this.type;
        }

        @Nullable
        public final String getToken() {
            return this.token;
        }

        @Override
        @NotNull
        public String toString() {
            // A null type prints as null instead of calling name(), so a PushToken with no type
            // can still be printed.
            return "PushToken{token='" + token + '\'' + ", type=" + (type != null ? type.name() : null) + '}';
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final PushRegistrar.Companion companion = new PushRegistrar.Companion();

    /**
     * Unlike clearToken, this may return null, so callers must check the result before
     * subscribing.
     */
    @Nullable
    public abstract Observable<PushRegistrar.PushToken> getToken(@Nullable Context context);

    @NotNull
    public abstract Observable<Boolean> clearToken(@Nullable Context context);

    @Nullable
    public abstract PushRegistrar.RegistrarType getType();

    public abstract boolean isAvailable(@Nullable Context context);

    public PushRegistrar() {
    }
}
