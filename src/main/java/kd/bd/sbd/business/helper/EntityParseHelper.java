package kd.bd.sbd.business.helper;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

/**
 * 单据字段的解析。
 */
public class EntityParseHelper {
    /**
     * The caption chain of a field path of a bill, e.g. "物料.编码" for "material.number": the first
     * segment is a field of the head or of any entry, the next ones fields of the base entity of the
     * basedata field before them. Segments that are not found end the chain; a field without a
     * caption (the primary key "id") shows its key.
     */
    public static String buildPropFullCaption(MainEntityType mainType, String fieldPath) {
        String[] keys = fieldPath.split("\\.");
        IDataEntityProperty property = mainType.findProperty(keys[0]);
        StringBuilder caption = new StringBuilder();
        for (int i = 1; property != null; i++) {
            caption.append(caption.length() == 0 ? "" : ".")
                    .append(property.getDisplayName() == null ? property.getName() : property.getDisplayName().getLocaleValue());
            if (i == keys.length || !(property instanceof BasedataProp)) {
                break;
            }
            property = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId()).getProperty(keys[i]);
        }
        return caption.toString();
    }
}
