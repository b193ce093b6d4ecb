// Part of the stand-in for the host platform: settings a script gives (verb setting <name>
// <value>) for the services of the platform that no store record answers.
package host;

import java.util.HashMap;
import java.util.Map;

public final class Settings {
    private static final Map<String, String> VALUES = new HashMap<>();

    private Settings() {
    }

    static void reset() {
        VALUES.clear();
    }

    static void put(String name, String value) {
        VALUES.put(name, value);
    }

    /** The value a script set, or null. */
    public static String get(String name) {
        return VALUES.get(name);
    }
}
