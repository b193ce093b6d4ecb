// Stand-in for the host platform's class of the same name: the type of a form's or an entity's
// records, built from metadata/<number>.json.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
    private String appId;

    public MainEntityType(String name) {
        super(name);
    }

    /** A field of the head or of any entry or sub-entry (the rows' own id and seq aside), or null. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty property = getProperties().get(name);
        return property != null || "id".equals(name) || "seq".equals(name) ? property : findInEntries(this, name);
    }

    private static IDataEntityProperty findInEntries(DynamicObjectType type, String name) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectType rowType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
                IDataEntityProperty found = rowType.getProperties().get(name);
                if (found == null) {
                    found = findInEntries(rowType, name);
                }
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A copy whose properties, and its entries' row properties, may be removed without touching the metadata. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = new MainEntityType(getName());
        copy.setDisplayName(getDisplayName());
        copy.setAppId(appId);
        copyProperties(this, copy);
        return copy;
    }

    private static void copyProperties(DynamicObjectType from, DynamicObjectType to) {
        for (IDataEntityProperty property : from.getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectType rowType = new DynamicObjectType(property.getName());
                copyProperties(((EntryProp) property).getDynamicCollectionItemPropertyType(), rowType);
                EntryProp entry = new EntryProp(property.getName(), rowType);
                entry.setDisplayName(property.getDisplayName());
                to.getProperties().add(entry);
            } else {
                to.getProperties().add(property);
            }
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Every field by its key, of the head and of all entries and sub-entries (entries included), in order. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        addFields(this, fields);
        return fields;
    }

    private static void addFields(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (!"id".equals(property.getName()) && !"seq".equals(property.getName())) {
                fields.putIfAbsent(property.getName(), property);
            }
            if (property instanceof EntryProp) {
                addFields(((EntryProp) property).getDynamicCollectionItemPropertyType(), fields);
            }
        }
    }
}
