// Stand-in for the host platform's class of the same name: the cached data of a page's model.
package kd.bos.entity.cache;

import kd.bos.dataentity.entity.DynamicObject;

public interface IModelCache {
    DynamicObject getAll();

    void storeAll(DynamicObject dataEntity);
}
