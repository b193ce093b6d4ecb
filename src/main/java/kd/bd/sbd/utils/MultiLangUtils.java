/*
 * Builds localized captions for dotted field paths by walking entity metadata one segment at a
 * time. getEntityKey keeps the caller's key order and leaves out keys that do not resolve.
 * getFieldName follows each basedata field into its referenced entity to resolve the next segment.
 */
package kd.bd.sbd.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

/**
 * 多语言工具：把实体的字段标识翻译成当前语言的字段名称。
 */
public class MultiLangUtils {
    /**
     * 按 '.' 分段逐段取字段名称（基础资料字段的下一段到其基础资料实体中找），如 material.name 得到
     * "物料.名称"。返回 字段标识 -> 名称，找不到的字段不在结果中。
     */
    public static Map<String, String> getEntityKey(String entityNumber, String[] fieldKeys) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, String> names = new LinkedHashMap<>();
        for (String fieldKey : fieldKeys) {
            String name = getFieldName(entityType, fieldKey);
            if (name != null) {
                names.put(fieldKey, name);
            }
        }
        return names;
    }

    private static String getFieldName(MainEntityType entityType, String fieldKey) {
        // An empty key gives null, so getEntityKey leaves it out of the map.
        if (StringUtils.isEmpty(fieldKey)) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        MainEntityType type = entityType;
        for (String key : fieldKey.split("\\.")) {
            IDataEntityProperty property = type == null ? null : type.findProperty(key);
            if (property == null) {
                return null;
            }
            LocaleString displayName = property.getDisplayName();
            if (name.length() > 0) {
                name.append('.');
            }
            // A property without a display name contributes its raw key in place of a caption.
            name.append(displayName == null ? key : displayName.getLocaleValue());
            // After a segment that is not basedata the type becomes null, so any further segment
            // makes the whole path fail. For example, qty.name gives null when qty is not a
            // basedata field.
            type = property instanceof BasedataProp
                    ? EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId()) : null;
        }
        return name.toString();
    }
}
