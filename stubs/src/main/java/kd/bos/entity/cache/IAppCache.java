// Stand-in for the host platform's class of the same name: a cache shared by all users of an
// application, by key.
package kd.bos.entity.cache;

public interface IAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);

    void clear();
}
