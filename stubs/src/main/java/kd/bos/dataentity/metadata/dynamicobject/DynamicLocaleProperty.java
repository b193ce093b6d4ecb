// Stand-in for the host platform's class of the same name: a multi-language text property whose
// value is a LocaleString.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public class DynamicLocaleProperty extends DynamicProperty {
    public DynamicLocaleProperty(String name) {
        super(name, LocaleString.class);
    }

    @Override
    public Object getDefaultValue() {
        return new LocaleString();
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof LocaleString) {
            return value;
        }
        return new LocaleString(value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue()
                : value == null ? null : value.toString());
    }
}
