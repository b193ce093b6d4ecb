package kd.bd.sbd.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/**
 * 实体类型工具：按实体的字段构建过滤表格的列。
 */
public class SbdEntityTypeUtils {
    /** 过滤列：字段标识（路径）。 */
    private static final String KEY_FIELDNAME = "fieldName";
    /** 过滤列：字段所在的实体（单据头为实体本身，分录字段为分录）。 */
    private static final String KEY_ENTRYENTITY = "entryEntity";
    /** 基础资料字段另给出的属性：编码、名称。 */
    private static final String[] BASEDATA_PROPS = {"number", "name"};

    /**
     * The filter grid columns of an entity: each field of the head (entryEntity = the entity) and
     * of each entry and sub-entry (entryEntity = the entry), the pk and row numbers aside. A
     * basedata field also gives the columns of its number and name, e.g. "material.number".
     */
    public List<Map<String, Object>> getFilterColumns(MainEntityType mainEntityType) {
        List<Map<String, Object>> columns = new ArrayList<>();
        addColumns(mainEntityType, mainEntityType.getName(), columns);
        return columns;
    }

    private void addColumns(DynamicObjectType type, String entryEntity, List<Map<String, Object>> columns) {
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if (property instanceof EntryProp) {
                addColumns(((EntryProp) property).getDynamicCollectionItemPropertyType(), name, columns);
            } else if (!"id".equals(name) && !"seq".equals(name)) {
                columns.add(column(name, entryEntity));
                if (property instanceof BasedataProp) {
                    for (String baseProp : BASEDATA_PROPS) {
                        columns.add(column(name + "." + baseProp, entryEntity));
                    }
                }
            }
        }
    }

    private Map<String, Object> column(String fieldName, String entryEntity) {
        Map<String, Object> column = new HashMap<>(2);
        column.put(KEY_FIELDNAME, fieldName);
        column.put(KEY_ENTRYENTITY, entryEntity);
        return column;
    }
}
