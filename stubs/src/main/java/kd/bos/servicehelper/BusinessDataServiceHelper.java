// Stand-in for the host platform's class of the same name: loads records from the stand-in store.
// With a select list, a record holds only the selected fields (and its pk).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject[] load(String entity, String select, QFilter[] filters) {
        return load(entity, select, filters, null);
    }

    public static DynamicObject[] load(String entity, String select, QFilter[] filters, String orderBy) {
        return Store.get().load(entity, select, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** The records of the given pks that exist, in the order of the pks. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> records = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject record = Store.get().load(type.getName(), pk);
            if (record != null) {
                records.add(record);
            }
        }
        return records.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.get().load(entity, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String select) {
        return loadSingle(entity, select, new QFilter[] {new QFilter("id", "=", pk)});
    }

    public static DynamicObject loadSingle(String entity, String select, QFilter[] filters) {
        List<DynamicObject> records = Store.get().load(entity, select, filters, null);
        return records.isEmpty() ? null : records.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String select) {
        return loadSingle(pk, entity, select);
    }

    public static DynamicObject loadSingleFromCache(String entity, String select, QFilter[] filters) {
        return loadSingle(entity, select, filters);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String select, QFilter[] filters) {
        return byPk(load(entity, select, filters));
    }

    /** The records by pk, in the given order. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String select, QFilter[] filters, String orderBy) {
        return byPk(load(entity, select, filters, orderBy));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        return byPk(load(entity, null, filters));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        return byPk(load(pks, type));
    }

    private static Map<Object, DynamicObject> byPk(DynamicObject[] records) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        Arrays.stream(records).forEach(record -> map.put(record.getPkValue(), record));
        return map;
    }
}
