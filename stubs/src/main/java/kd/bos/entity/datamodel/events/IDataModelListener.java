// Stand-in for the host platform's class of the same name: told when the data model gets its
// record (a new one, or a stored one loaded).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public interface IDataModelListener {
    void afterCreateNewData(EventObject e);

    void afterLoadData(EventObject e);
}
