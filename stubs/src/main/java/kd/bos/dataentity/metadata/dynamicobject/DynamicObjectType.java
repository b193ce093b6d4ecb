// Stand-in for the host platform's class of the same name: the type of a DynamicObject, built
// from the JSON metadata; entry rows have a type of their own.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private LocaleString displayName;
    private String alias;
    private DynamicObjectType parent;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The table that holds the records (metadata "alias"). */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public IDataEntityProperty getPrimaryKey() {
        return properties.get("id");
    }

    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
        if (property instanceof DynamicCollectionProperty) {
            ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType().parent = this;
        }
    }

    /** The type that holds this one as its entry, or null for a main entity. */
    public DynamicObjectType getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return name;
    }
}
