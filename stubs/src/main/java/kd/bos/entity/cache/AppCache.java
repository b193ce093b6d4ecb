// Stand-in for the host platform's class of the same name: the application caches by name. The
// stand-in keeps them in this process; a script run starts with all of them empty.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache implements IAppCache {
    private static final Map<String, AppCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new TreeMap<>();

    public static IAppCache get(String name) {
        return CACHES.computeIfAbsent(name, k -> new AppCache());
    }

    /** Empties every cache (plug-ins may hold a cache from an earlier run). */
    public static void reset() {
        CACHES.values().forEach(AppCache::clear);
    }

    @Override
    public synchronized <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    @Override
    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public synchronized void remove(String key) {
        values.remove(key);
    }

    @Override
    public synchronized void clear() {
        values.clear();
    }

    @Override
    public synchronized String toString() {
        return values.toString();
    }
}
