// Stand-in for the host platform's class of the same name: a text field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {
    public TextProp() {
        this(null);
    }

    public TextProp(String name) {
        super(name, String.class);
    }
}
