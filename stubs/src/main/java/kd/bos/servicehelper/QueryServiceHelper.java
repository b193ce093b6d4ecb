// Stand-in for the host platform's class of the same name: flat queries on the stand-in store.
// Each row holds the selected values by alias (a basedata value as its pk); a select or filter
// through an entry gives a row per entry row.
package kd.bos.servicehelper;

import java.util.List;

import host.RowSet;
import host.Store;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.get().query(entity, filters, null).isEmpty();
    }

    public static boolean exists(String entity, Object pk) {
        return Store.get().find(entity, pk) != null;
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters) {
        return query(entity, select, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy) {
        DynamicObjectType type = new DynamicObjectType(entity);
        List<String[]> fields = Store.fields(select);
        fields.forEach(field -> type.addProperty(new DynamicProperty(field[1], Object.class)));
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        try (RowSet rows = Store.get().select(entity, select, filters, orderBy)) {
            for (Row row : rows) {
                DynamicObject item = new DynamicObject(type);
                for (int i = 0; i < fields.size(); i++) {
                    item.set(fields.get(i)[1], row.get(i));
                }
                result.add(item);
            }
        }
        return result;
    }

    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy) {
        return Store.get().select(entity, select, filters, orderBy);
    }
}
