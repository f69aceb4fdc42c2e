/*
 * Checks that registering twice into one registry records the messaging plugin once, while a fresh
 * registry gets its own registration.
 */
package com.jalrenor.pay24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.firebasemessaging.FirebaseMessagingPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginRegistrantTest {

    @Test
    public void registersTheMessagingPluginOncePerRegistry() {
        // The registrations list is static and outlives a single test, so it is emptied before
        // counting.
        FirebaseMessagingPlugin.registrations.clear();
        PluginRegistry registry = new PluginRegistry();

        PluginRegistrant.INSTANCE.register(registry);
        // The second call on the same registry must not register again.
        PluginRegistrant.INSTANCE.register(registry);

        assertEquals(1, FirebaseMessagingPlugin.registrations.size());
        assertTrue(registry.hasPlugin("io.flutter.plugins.firebasemessaging.FirebaseMessagingPlugin"));

        // A new registry has no record of the plugin, so the count rises to 2.
        PluginRegistrant.INSTANCE.register(new PluginRegistry());

        assertEquals(2, FirebaseMessagingPlugin.registrations.size());
    }
}
