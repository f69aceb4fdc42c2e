// Stand-in for the Android half of Flutter's firebase_messaging plugin (v1 embedding), which is
// not served here: only what PluginRegistrant calls. It keeps the registrars it is registered with.
package io.flutter.plugins.firebasemessaging;

import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessagingPlugin {
    public static final List<PluginRegistry.Registrar> registrations = new ArrayList<>();

    public static void registerWith(PluginRegistry.Registrar registrar) {
        registrations.add(registrar);
    }
}
