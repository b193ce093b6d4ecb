// Stand-in for the host platform's class of the same name: a combo field whose value is one of
// its item codes.
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {
    /** Item code to caption, in order. */
    protected final Map<String, String> items;

    public ComboProp(String name, Map<String, String> items) {
        super(name, String.class);
        this.items = items;
    }
}
