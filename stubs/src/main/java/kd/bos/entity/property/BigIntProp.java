// Stand-in for the host platform's class of the same name: a long integer field (metadata type
// "long").
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BigIntProp extends DynamicProperty {
    public BigIntProp(String name) {
        super(name, Long.class);
    }
}
