// Stand-in for the host platform's class of the same name: a cache of texts by type and key,
// shared by all sessions; a value is gone once its time (seconds) ran out.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class DistributeSessionlessCache {
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();

    public String get(String type, String key) {
        Long expiry = expiries.get(type + "|" + key);
        return expiry == null || expiry < System.currentTimeMillis() ? null : values.get(type + "|" + key);
    }

    public void put(String type, String key, String value, int timeoutSeconds) {
        values.put(type + "|" + key, value);
        expiries.put(type + "|" + key, System.currentTimeMillis() + timeoutSeconds * 1000L);
    }
}
