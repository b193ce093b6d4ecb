// Stand-in for the host platform's class of the same name: an entry (or sub-entry) of a form.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProp extends DynamicCollectionProperty {
    public EntryProp() {
        this(null, null);
    }

    public EntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }
}
