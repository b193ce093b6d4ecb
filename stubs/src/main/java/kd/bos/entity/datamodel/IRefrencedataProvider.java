// Stand-in for the host platform's class of the same name: fills the referenced (basedata)
// records of data entities read back from a cache.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IRefrencedataProvider {
    void fillReferenceData(Object[] objects, IDataEntityType dataType);
}
