// Stand-in for the host platform's class of the same name: a simple property (text, integer,
// decimal, boolean, date) that converts what is set into its own value type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final Class<?> propertyType;
    private LocaleString displayName;
    private DynamicObjectType parent;
    private Object defaultValue;
    private boolean mustInput;

    public DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The column of the property in its table: f + name. */
    @Override
    public String getAlias() {
        return "f" + name;
    }

    /** The caption, or null where the property has none (a pk, an entry's seq). */
    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    /** Whether a record is saved only with a value here (metadata key "mustInput"). */
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** The place of the property in its type. */
    @Override
    public int getOrdinal() {
        return parent == null ? -1 : parent.getProperties().indexOf(this);
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The value of a new object: the metadata's default ("currentorg": the current org), else empty. */
    public Object getDefaultValue() {
        if (defaultValue != null) {
            return convert("currentorg".equals(defaultValue) ? RequestContext.get().getOrgId() : defaultValue);
        }
        if (propertyType == String.class) {
            return "";
        }
        if (propertyType == Boolean.class) {
            return Boolean.FALSE;
        }
        if (propertyType == Date.class) {
            return null;
        }
        return convert(0);
    }

    /** Converts a value that is set (a script's text, a number of another type, ...) into this property's type. */
    public Object convert(Object value) {
        if (value instanceof ILocaleString) {
            value = ((ILocaleString) value).getLocaleValue();
        }
        if (value == null || propertyType.isInstance(value)) {
            return value;
        }
        String text = value.toString().trim();
        if (propertyType == String.class) {
            return text;
        }
        if (propertyType == Boolean.class) {
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        if (propertyType == Date.class) {
            return text.isEmpty() ? null : parseDate(value);
        }
        BigDecimal number = text.isEmpty() ? BigDecimal.ZERO
                : value instanceof Boolean ? ((Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO) : new BigDecimal(text);
        if (propertyType == Integer.class) {
            return number.intValue();
        }
        if (propertyType == Long.class) {
            return number.longValue();
        }
        return number;
    }

    private static Date parseDate(Object value) {
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
