/*
 * Registers the Firebase messaging Flutter plugin at most once per registry. register calls
 * isRegisteredAlready, which both tests and sets a marker: a registrar claimed under this class's
 * canonical name.
 */
package com.jalrenor.pay24;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.firebasemessaging.FirebaseMessagingPlugin;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;

public final class PluginRegistrant {
    public static final PluginRegistrant INSTANCE = new PluginRegistrant();

    private PluginRegistrant() {
    }

    private final boolean isRegisteredAlready(PluginRegistry pluginRegistry) {
        String canonicalName = PluginRegistrant.class.getCanonicalName();
        Boolean alreadyRegistered = pluginRegistry != null ? Boolean.valueOf(pluginRegistry.hasPlugin(canonicalName)) : null;
        // A null registry ends here with a NullPointerException, so the null guard in register is
        // never reached with null.
        if (alreadyRegistered == null) {
            Intrinsics.throwNpe();
        }
        if (alreadyRegistered.booleanValue()) {
            return true;
        }
        // Claiming a registrar under this class name marks the plugins as registered
        pluginRegistry.registrarFor(canonicalName);
        // Returning false tells register to proceed. A later call with the same registry sees
        // hasPlugin true and returns early.
        return false;
    }

    public final void register(@Nullable PluginRegistry pluginRegistry) {
        if (isRegisteredAlready(pluginRegistry)) {
            return;
        }
        FirebaseMessagingPlugin.registerWith(pluginRegistry != null ? pluginRegistry.registrarFor("io.flutter.plugins.firebasemessaging.FirebaseMessagingPlugin") : null);
    }
}
