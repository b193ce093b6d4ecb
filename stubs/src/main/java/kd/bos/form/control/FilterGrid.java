// Stand-in for the host platform's class of the same name: a grid where a person builds a filter
// condition on the fields (columns) of an entity. Setting the entity offers all its fields; the
// columns shown and the condition set are printed (columns:, value:).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Meta;
import host.Out;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class FilterGrid extends Control {
    /**
     * How many basedata levels deep the columns of an entity reach (org.number, org.group.number),
     * where the base entity has metadata.
     */
    private static final int DEPTH = 2;

    private List<Map<String, Object>> filterColumns = new ArrayList<>();
    private FilterCondition condition = new FilterCondition();

    /** Offers the fields of an entity: head fields (entryEntity = the entity), entry fields (the entry). */
    public void setEntityNumber(String entityNumber) {
        filterColumns = new ArrayList<>();
        DynamicObjectType type = Meta.form(entityNumber).getType();
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                for (IDataEntityProperty field : ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperties()) {
                    addColumns(field, "", property.getName(), 0);
                }
            } else {
                addColumns(property, "", entityNumber, 0);
            }
        }
    }

    private void addColumns(IDataEntityProperty property, String prefix, String entryEntity, int depth) {
        String name = property.getName();
        if ("id".equals(name) || "seq".equals(name) || property instanceof EntryProp) {
            return;
        }
        Map<String, Object> column = new HashMap<>();
        column.put("fieldName", prefix + name);
        column.put("entryEntity", entryEntity);
        filterColumns.add(column);
        String base = property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId() : null;
        if (base != null && depth < DEPTH && Meta.class.getResource("/metadata/" + base + ".json") != null) {
            for (IDataEntityProperty field : Meta.form(base).getType().getProperties()) {
                addColumns(field, prefix + name + ".", entryEntity, depth + 1);
            }
        }
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
        Out.line("columns", getKey() + " " + filterColumns.stream().map(c -> String.valueOf(c.get("fieldName")))
                .collect(Collectors.joining(",")));
    }

    public FilterGridState getFilterGridState() {
        return new FilterGridState(condition);
    }

    public void SetValue(FilterCondition condition) {
        this.condition = condition;
        Out.line("value", getKey() + " = " + condition);
    }

    /** Played by the script host: a person enters a condition in the grid. */
    public void enter(FilterCondition condition) {
        this.condition = condition;
    }

    public static class FilterGridState {
        private final FilterCondition filterCondition;

        public FilterGridState(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
