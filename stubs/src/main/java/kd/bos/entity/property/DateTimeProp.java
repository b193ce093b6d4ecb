// Stand-in for the host platform's class of the same name: a date field.
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {
    public DateTimeProp() {
        this(null);
    }

    public DateTimeProp(String name) {
        super(name, Date.class);
    }
}
