// Stand-in for the host platform's class of the same name: the type of a data entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    DataEntityPropertyCollection getProperties();
}
