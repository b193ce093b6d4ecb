// Stand-in for the host platform's class of the same name: a field holding several basedata
// records, kept in a table of its own (alias) under the column fbasedataid. No stand-in form has
// one yet.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    public MulBasedataProp(String name) {
        super(name, Object.class);
    }
}
