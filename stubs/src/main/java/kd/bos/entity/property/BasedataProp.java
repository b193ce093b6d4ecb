// Stand-in for the host platform's class of the same name: a basedata field. It holds the
// referenced record, loaded from the store when a pk is set.
package kd.bos.entity.property;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty implements IFieldHandle {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, DynamicObject.class);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        String pk = value.toString().trim();
        return pk.isEmpty() || "0".equals(pk) ? null : Store.get().find(baseEntityId, pk);
    }
}
