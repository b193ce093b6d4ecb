// Stand-in for the host platform's class of the same name: a multi-language text property whose
// value is a LocaleString.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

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

    /** A copy of a LocaleString; a map gives the value per language ({"zh_CN": .., "en": ..}). */
    @Override
    public Object convert(Object value) {
        if (value instanceof LocaleString || value instanceof Map) {
            LocaleString text = new LocaleString();
            Map<?, ?> values = value instanceof Map ? (Map<?, ?>) value : ((LocaleString) value).languages();
            values.forEach((lang, item) -> text.setItem(lang.toString(), item == null ? null : item.toString()));
            return text;
        }
        return new LocaleString(value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue()
                : value == null ? null : value.toString());
    }
}
