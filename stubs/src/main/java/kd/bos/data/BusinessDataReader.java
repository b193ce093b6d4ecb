// Stand-in for the host platform's class of the same name: loads the records that basedata
// values of data entities refer to (from the stand-in store, by pk), in their entries too.
package kd.bos.data;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class BusinessDataReader {
    public static void loadRefence(Object[] dataEntities, IDataEntityType type) {
        for (Object item : dataEntities) {
            DynamicObject data = (DynamicObject) item;
            for (IDataEntityProperty property : type.getProperties()) {
                Object value = data.get(property);
                if (property instanceof EntryProp) {
                    loadRefence(((List<?>) value).toArray(), ((EntryProp) property).getDynamicCollectionItemPropertyType());
                } else if (property instanceof BasedataProp && value != null) {
                    data.set(property, Store.stored((BasedataProp) property, (DynamicObject) value));
                }
            }
        }
    }
}
