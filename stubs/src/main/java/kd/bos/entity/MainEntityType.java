// Stand-in for the host platform's class of the same name: the type of a form's or an entity's
// records, built from metadata/<number>.json.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }
}
