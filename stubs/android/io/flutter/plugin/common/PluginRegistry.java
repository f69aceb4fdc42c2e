// Stand-in for the Flutter engine's plugin registry (v1 embedding), which is not served here:
// only what PluginRegistrant calls. Like the engine, it keeps each plugin key it hands a
// registrar for and refuses a key that is already in use.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class PluginRegistry {
    private final Map<String, Registrar> registrars = new HashMap<>();

    public boolean hasPlugin(String key) {
        return registrars.containsKey(key);
    }

    public Registrar registrarFor(String key) {
        if (registrars.containsKey(key)) {
            throw new IllegalStateException("Plugin key " + key + " is already in use");
        }
        Registrar registrar = new Registrar();
        registrars.put(key, registrar);
        return registrar;
    }

    /** What a plugin registers itself with. */
    public static class Registrar {
    }
}
