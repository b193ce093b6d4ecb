// Stand-in for the host platform's class of the same name: a text field, whose value is never
// null (null is held as "").
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {
    public TextProp() {
        this(null);
    }

    public TextProp(String name) {
        super(name, String.class);
    }

    @Override
    public Object convert(Object value) {
        return value == null ? "" : super.convert(value);
    }
}
