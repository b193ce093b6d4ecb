// Stand-in for the host platform's class of the same name: hands out the caches shared by all the
// platform's sessions (in the stand-in: one process, one cache, emptied for each script run).
package kd.bos.cache;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private static DistributeSessionlessCache sessionless = new DistributeSessionlessCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** Empties the caches, for a new script run. */
    public static void reset() {
        sessionless = new DistributeSessionlessCache();
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return sessionless;
    }
}
