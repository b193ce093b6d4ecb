// Stand-in for the host platform's class of the same name: a record holding its values by
// property name. Dotted paths (material.number) read through the objects that basedata values
// hold; entries hold a DynamicObjectCollection of rows. A basedata field's pk reads as <field>_id.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

/**
 * Keeps a record's values in a map by property name, filled at construction with each property's
 * default value or, for an entry, an empty row collection, and converts every value set through
 * its property.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty dynamicProperty = (DynamicProperty) property;
            values.put(property.getName(), dynamicProperty instanceof DynamicCollectionProperty
                    ? new DynamicObjectCollection(((DynamicCollectionProperty) dynamicProperty)
                            .getDynamicCollectionItemPropertyType(), this)
                    : dynamicProperty.getDefaultValue());
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException("no property '" + name + "' in " + type.getName());
        }
        return property;
    }

    /** A value by name or dotted path; "<basedata>_id" gives the pk of the record a basedata field holds. */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0 && name.endsWith("_id") && type.getProperty(name) == null) {
            String base = name.substring(0, name.length() - 3);
            Object record = get(base);
            return record instanceof DynamicObject ? ((DynamicObject) record).getPkValue()
                    : type.getProperty(base) instanceof BasedataProp ? (Object) 0L : null;
        }
        if (dot < 0 || type.getProperty(name) != null) {
            return get(property(name));
        }
        Object head = get(name.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    public Object get(IDataEntityProperty property) {
        return values.get(property.getName());
    }

    public void set(String name, Object value) {
        set(property(name), value);
    }

    public void set(IDataEntityProperty property, Object value) {
        values.put(property.getName(), ((DynamicProperty) property).convert(value));
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : value.toString();
    }

    public String getString(IDataEntityProperty property) {
        return getString(property.getName());
    }

    public boolean getBoolean(IDataEntityProperty property) {
        return getBoolean(property.getName());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString())
                || "true".equalsIgnoreCase(value.toString()));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO
                : value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(getString(name));
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /**
     * In this stub the pk is always the value stored under the name id, whatever the type's
     * primary key property is called; the platform reads it through the type's primary key
     * property.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    @Override
    public String toString() {
        return type.getName() + "#" + getPkValue();
    }
}
