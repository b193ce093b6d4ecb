// Stand-in for the host platform's class of the same name: finds the records of the stand-in store
// that refer to basedata records through their basedata fields (head or entry).
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Rows;
import host.Store;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class BaseDataRefrenceHelper {
    /**
     * The first reference found to each of the given records of an entity, by pk; entities in
     * ignoreRefEntityIds are not searched. The last two arguments (null from every caller) are not
     * used by the stand-in.
     */
    public static Map<Object, BaseDataCheckRefrenceResult> checkRefrenced(String entity, Object[] pks,
            List<String> ignoreRefEntityIds, Object ignoreRefCols, Object option) {
        Map<Object, BaseDataCheckRefrenceResult> result = new LinkedHashMap<>();
        for (String refEntity : Store.get().entities()) {
            if (ignoreRefEntityIds == null || !ignoreRefEntityIds.contains(refEntity)) {
                search(entity, pks, refEntity, EntityMetadataCache.getDataEntityType(refEntity), "", result);
            }
        }
        return result;
    }

    private static void search(String entity, Object[] pks, String refEntity, DynamicObjectType owner, String prefix,
            Map<Object, BaseDataCheckRefrenceResult> result) {
        for (IDataEntityProperty property : owner.getProperties()) {
            if (property instanceof EntryProp) {
                search(entity, pks, refEntity, ((EntryProp) property).getDynamicCollectionItemPropertyType(),
                        prefix + property.getName() + ".", result);
            } else if (property instanceof BasedataProp && entity.equals(((BasedataProp) property).getBaseEntityId())) {
                for (DynamicObject record : Store.get().query(refEntity, null, null)) {
                    List<Object> values = Rows.values(record, prefix + property.getName(), Map.of());
                    for (Object pk : pks) {
                        if (!result.containsKey(pk) && values.stream().anyMatch(value -> Rows.equal(value, pk))) {
                            result.put(pk, new BaseDataCheckRefrenceResult(
                                    new BaseDataRefenceKey(refEntity, "t_" + owner.getName(), property.getAlias())));
                        }
                    }
                }
            }
        }
    }

    /** Every field (of every stored entity) through which some record refers to the given record. */
    public static List<BaseDataRefenceKey> getAllRefs(BasedataEntityType type, Object pk) {
        List<BaseDataRefenceKey> refs = new ArrayList<>();
        for (String refEntity : Store.get().entities()) {
            allRefs(type.getName(), pk, refEntity, EntityMetadataCache.getDataEntityType(refEntity), "", refs);
        }
        return refs;
    }

    private static void allRefs(String entity, Object pk, String refEntity, DynamicObjectType owner, String prefix,
            List<BaseDataRefenceKey> refs) {
        for (IDataEntityProperty property : owner.getProperties()) {
            if (property instanceof EntryProp) {
                allRefs(entity, pk, refEntity, ((EntryProp) property).getDynamicCollectionItemPropertyType(),
                        prefix + property.getName() + ".", refs);
            } else if (property instanceof BasedataProp && entity.equals(((BasedataProp) property).getBaseEntityId())
                    && Store.get().query(refEntity, null, null).stream().anyMatch((DynamicObject record) -> Rows
                            .values(record, prefix + property.getName(), Map.of()).stream().anyMatch(v -> Rows.equal(v, pk)))) {
                refs.add(new BaseDataRefenceKey(refEntity, "t_" + owner.getName(), property.getAlias()));
            }
        }
    }
}
