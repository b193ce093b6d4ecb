// Stand-in for the host platform's class of the same name: finds the records of the stand-in store
// that refer to basedata records through their basedata fields (head or entry).
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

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
        refFields(entity, ignoreRefEntityIds, (path, key) -> {
            for (DynamicObject record : Store.get().query(key.getRefEntityKey(), null, null)) {
                List<Object> values = Rows.values(record, path, Map.of());
                for (Object pk : pks) {
                    if (!result.containsKey(pk) && values.stream().anyMatch(value -> Rows.equal(value, pk))) {
                        result.put(pk, new BaseDataCheckRefrenceResult(key));
                    }
                }
            }
        });
        return result;
    }

    /** Every field (of every stored entity) through which some record refers to the given record. */
    public static List<BaseDataRefenceKey> getAllRefs(BasedataEntityType type, Object pk) {
        List<BaseDataRefenceKey> refs = new ArrayList<>();
        refFields(type.getName(), null, (path, key) -> {
            if (Store.get().query(key.getRefEntityKey(), null, null).stream()
                    .anyMatch(record -> Rows.values(record, path, Map.of()).stream().anyMatch(v -> Rows.equal(v, pk)))) {
                refs.add(key);
            }
        });
        return refs;
    }

    /** Hands on each basedata field (path, key) of the stored entities, ignored ones aside, that refers to the entity. */
    private static void refFields(String entity, List<String> ignored, BiConsumer<String, BaseDataRefenceKey> action) {
        for (String refEntity : Store.get().entities()) {
            if (ignored == null || !ignored.contains(refEntity)) {
                refFields(entity, refEntity, EntityMetadataCache.getDataEntityType(refEntity), "", action);
            }
        }
    }

    private static void refFields(String entity, String refEntity, DynamicObjectType owner, String prefix,
            BiConsumer<String, BaseDataRefenceKey> action) {
        for (IDataEntityProperty property : owner.getProperties()) {
            if (property instanceof EntryProp) {
                refFields(entity, refEntity, ((EntryProp) property).getDynamicCollectionItemPropertyType(),
                        prefix + property.getName() + ".", action);
            } else if (property instanceof BasedataProp && entity.equals(((BasedataProp) property).getBaseEntityId())) {
                action.accept(prefix + property.getName(), new BaseDataRefenceKey(refEntity, "t_" + owner.getName(), property.getAlias()));
            }
        }
    }
}
