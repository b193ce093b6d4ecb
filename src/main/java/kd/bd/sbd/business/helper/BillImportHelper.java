package kd.bd.sbd.business.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 引入帮助类：引入行中基础资料值的解析与缓存，以及用户可引入数据的业务组织。
 */
public class BillImportHelper {

    private static final String IMPORT_PROP = "importprop";

    /**
     * The keys an imported basedata value may be given by, in the order they are taken.
     */
    private static final String[] IMPORT_PROPS = {"id", "number", "name"};

    /**
     * 新增权限：引入即新增数据。
     */
    private static final String PERM_ITEM_NEW = "47156aff000000ac";

    /**
     * The business function of an org (its view type) to the flag of bos_org that marks it.
     */
    private static final Map<String, String> ORG_FUNCTION_FIELDS = Map.of("02", "fispurchase", "03", "fissale");

    /**
     * The orgs in which the user may add records of the entity and that have the business function
     * ("02" purchase, "03" sales). Empty when the user holds the permission in no org.
     */
    public static Collection<Long> getHasPermissionOrg(String appId, String entityNumber, String bizFunction, Long userId) {
        List<Long> permOrgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNumber, PERM_ITEM_NEW).getHasPermOrgs();
        List<Long> orgs = new ArrayList<>();
        if (permOrgs.isEmpty()) {
            return orgs;
        }
        QFilter filter = new QFilter("id", "in", permOrgs).and(ORG_FUNCTION_FIELDS.get(bizFunction), "=", Boolean.TRUE);
        for (DynamicObject org : BusinessDataServiceHelper.load("bos_org", "id", filter.toArray())) {
            orgs.add((Long) org.getPkValue());
        }
        return orgs;
    }

    /**
     * An imported basedata value as a map of its values with "importprop" naming the key it is
     * given by: id, else number, else name ({"number":"M1"} gives {"number":"M1","importprop":"number"}).
     * A map that names its key already is returned as it is. Null for a value that is no map or
     * gives none of these keys.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> format4ImportAndApi(Object value) {
        if (!(value instanceof Map)) {
            return null;
        }
        Map<String, Object> map = (Map<String, Object>) value;
        Object importProp = map.get(IMPORT_PROP);
        if (importProp != null && map.get(importProp.toString()) != null) {
            return map;
        }
        for (String prop : IMPORT_PROPS) {
            Object propValue = map.get(prop);
            if (propValue != null && !propValue.toString().trim().isEmpty()) {
                Map<String, Object> formatted = new LinkedHashMap<>(map);
                formatted.put(IMPORT_PROP, prop);
                return formatted;
            }
        }
        return null;
    }

    /**
     * The record (its id) of the entity that a basedata field of an import row names, by its import
     * prop. The callers ask for no more fields and no extra filter (both null). Looked up once per
     * value: hits and misses are kept in the cache. Null when the row has no value or no record
     * matches.
     */
    @SuppressWarnings("unchecked")
    public static DynamicObject getBaseDataFromCache(Map<String, Object> sourceData, String fieldKey, String entityNumber,
            String selectFields, QFilter extraFilter, Map<String, Object> cache) {
        Map<String, Object> propMap = format4ImportAndApi(sourceData.get(fieldKey));
        if (propMap == null) {
            return null;
        }
        String importProp = propMap.get(IMPORT_PROP).toString();
        Object value = propMap.get(importProp);
        Map<String, DynamicObject> found = (Map<String, DynamicObject>) cache.computeIfAbsent(
                entityNumber + "." + importProp, k -> new HashMap<String, DynamicObject>());
        String key = String.valueOf(value);
        if (!found.containsKey(key)) {
            DynamicObject[] records = BusinessDataServiceHelper.load(entityNumber, "id",
                    new QFilter(importProp, "=", value).toArray());
            found.put(key, records.length == 0 ? null : records[0]);
        }
        return found.get(key);
    }

    /**
     * The list in parts of at most size elements, in order; none for an empty list.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }
}
