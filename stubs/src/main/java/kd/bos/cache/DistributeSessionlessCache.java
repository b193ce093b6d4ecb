// Stand-in for the host platform's class of the same name: a cache of texts by type and key,
// shared by all sessions; a value is gone once its time (seconds) ran out.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class DistributeSessionlessCache {
    private record Entry(String value, long expiry) {
    }

    private final Map<String, Entry> entries = new HashMap<>();

    public String get(String type, String key) {
        Entry entry = entries.get(type + "|" + key);
        return entry == null || entry.expiry() < System.currentTimeMillis() ? null : entry.value();
    }

    public void put(String type, String key, String value, int timeoutSeconds) {
        entries.put(type + "|" + key, new Entry(value, System.currentTimeMillis() + timeoutSeconds * 1000L));
    }
}
