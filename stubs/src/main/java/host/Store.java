// Part of the stand-in for the host platform: the in-memory store of records, by entity number.
// The service helpers read and write it; QFilter is evaluated on its records.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static Store current = new Store();

    private final Map<String, Map<String, DynamicObject>> tables = new LinkedHashMap<>();

    public static Store get() {
        return current;
    }

    /** Starts an empty store, for a new script run. */
    public static void reset() {
        current = new Store();
    }

    private Map<String, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** The entities that have records stored. */
    public Set<String> entities() {
        return new LinkedHashSet<>(tables.keySet());
    }

    /** The stored record itself (basedata values point at it), or null. */
    public DynamicObject find(String entity, Object pk) {
        return pk == null ? null : table(entity).get(pk.toString());
    }

    /** A copy of the stored record, or null. */
    public DynamicObject load(String entity, Object pk) {
        DynamicObject record = find(entity, pk);
        return record == null ? null : copy(record);
    }

    /** Copies of the records that match all filters, in the given order ("number desc, id"). */
    public List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            if (Rows.matches(filters, path -> Rows.values(record, path, Map.of()))) {
                result.add(copy(record));
            }
        }
        result.sort(order(orderBy, (record, field) -> record.get(field)));
        return result;
    }

    static <T> Comparator<T> order(String orderBy, BiFunction<T, String, Object> value) {
        Comparator<T> comparator = (a, b) -> 0;
        if (orderBy == null || orderBy.isBlank()) {
            return comparator;
        }
        for (String item : orderBy.trim().split("\\s*,\\s*")) {
            String[] parts = item.split("\\s+");
            Comparator<T> next = (a, b) -> Rows.compare(value.apply(a, parts[0]), value.apply(b, parts[0]));
            comparator = comparator.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? next.reversed() : next);
        }
        return comparator;
    }

    /** Stores a copy of the record, assigning ids to the record and its new rows; returns the pk. */
    public Object save(DynamicObject record) {
        String entity = record.getDataEntityType().getName();
        Object pk = record.getPkValue();
        if (pk == null || "0".equals(pk.toString()) || pk.toString().isEmpty()) {
            pk = nextId(entity, null);
            record.set("id", pk);
        }
        assignRowIds(entity, record);
        record.getDataEntityState().setFromDatabase(true);
        DynamicObject stored = find(entity, pk);
        if (stored == null) {
            table(entity).put(pk.toString(), copy(record));
        } else {
            copyInto(record, stored);
        }
        return pk;
    }

    public boolean delete(String entity, Object pk) {
        return table(entity).remove(String.valueOf(pk)) != null;
    }

    /** The next free id of the records of an entity, or of the rows of one of its entries. */
    private long nextId(String entity, String entry) {
        long max = 0;
        for (DynamicObject record : table(entity).values()) {
            for (DynamicObject item : entry == null ? List.of(record) : record.getDynamicObjectCollection(entry)) {
                Object id = item.getPkValue();
                if (id instanceof Number) {
                    max = Math.max(max, ((Number) id).longValue());
                }
            }
        }
        return max + 1;
    }

    private void assignRowIds(String entity, DynamicObject record) {
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                long next = Math.max(1, nextRowId(entity, record, property.getName()));
                for (DynamicObject row : record.getDynamicObjectCollection(property.getName())) {
                    if (row.getPkValue() == null || row.getLong("id") == 0) {
                        row.set("id", next++);
                    }
                    assignRowIds(entity, row);
                }
            }
        }
    }

    private long nextRowId(String entity, DynamicObject record, String entry) {
        long next = record.getDataEntityType().getParent() == null ? nextId(entity, entry) : 1;
        for (DynamicObject row : record.getDynamicObjectCollection(entry)) {
            next = Math.max(next, row.getLong("id") + 1);
        }
        return next;
    }

    /**
     * A copy of a record and its entry rows. Basedata values point at the stored records, so that
     * a record always shows the current state of what it refers to.
     */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        copyInto(source, target);
        target.getDataEntityState().setFromDatabase(true);
        return target;
    }

    /** The stored record a basedata value refers to, else the value itself. */
    public static DynamicObject stored(BasedataProp property, DynamicObject value) {
        DynamicObject stored = current.find(property.getBaseEntityId(), value.getPkValue());
        return stored == null ? value : stored;
    }

    /** Copies the values of the properties that both records have (a loaded record may hold only some). */
    private static void copyInto(DynamicObject source, DynamicObject target) {
        DynamicObjectType type = target.getDataEntityType();
        for (IDataEntityProperty property : type.getProperties()) {
            if (!source.getDataEntityType().getProperties().contains(property)) {
                continue;
            }
            Object value = source.get(property);
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(property.getName());
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row));
                }
            } else if (property instanceof BasedataProp && value != null) {
                target.set(property, stored((BasedataProp) property, (DynamicObject) value));
            } else {
                target.set(property, value);
            }
        }
    }

    /**
     * Copies of the records that match, holding only the selected fields (and the pk), as the
     * platform loads them: reading a field that was not selected fails.
     */
    public List<DynamicObject> load(String entity, String select, QFilter[] filters, String orderBy) {
        List<DynamicObject> records = query(entity, filters, orderBy);
        if (select == null || select.isBlank() || select.trim().equals("*")) {
            return records;
        }
        MainEntityType full = Meta.form(entity).getType();
        MainEntityType trimmed = new MainEntityType(entity);
        trimmed.setDisplayName(full.getDisplayName());
        trimmed.getProperties().add(full.getPrimaryKey());
        for (String[] field : fields(select)) {
            IDataEntityProperty property = full.getProperty(field[0].split("\\.")[0]);
            if (property != null && !trimmed.getProperties().contains(property)) {
                trimmed.getProperties().add(property);
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : records) {
            DynamicObject target = new DynamicObject(trimmed);
            copyInto(record, target);
            target.getDataEntityState().setFromDatabase(true);
            result.add(target);
        }
        return result;
    }

    /** The path and alias of each field of a select list ("id, entryentity.operator operator"). */
    public static List<String[]> fields(String select) {
        List<String[]> fields = new ArrayList<>();
        for (String item : select.trim().split("\\s*,\\s*")) {
            String[] words = item.trim().split("\\s+(as\\s+)?", 2);
            fields.add(new String[] {words[0], words.length > 1 ? words[1].trim() : words[0]});
        }
        return fields;
    }

    /**
     * The flat rows of a query: one per record, or one per row of the entry that the select or the
     * filters name (a record without rows gives one row, as a left join); columns by alias.
     */
    public RowSet select(String entity, String select, QFilter[] filters, String orderBy) {
        List<String[]> fields = fields(select);
        List<String> paths = new ArrayList<>();
        fields.forEach(f -> paths.add(f[0]));
        if (filters != null) {
            Arrays.stream(filters).filter(Objects::nonNull).forEach(f -> paths.addAll(f.properties()));
        }
        List<String> chain = new ArrayList<>();
        for (String path : paths) {
            List<String> entries = new ArrayList<>();
            DynamicObjectType type = Meta.form(entity).getType();
            for (String segment : path.split("\\.")) {
                IDataEntityProperty property = type.getProperty(segment);
                if (!(property instanceof DynamicCollectionProperty)) {
                    break;
                }
                entries.add(segment);
                type = ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType();
            }
            if (entries.size() > chain.size()) {
                chain = entries;
            }
        }
        List<Object[]> matches = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            List<Map<String, DynamicObject>> bindings = new ArrayList<>();
            bind(record, chain, 0, new HashMap<>(), bindings);
            for (Map<String, DynamicObject> binding : bindings) {
                if (Rows.matches(filters, path -> Rows.values(record, path, binding))) {
                    matches.add(new Object[] {record, binding});
                }
            }
        }
        @SuppressWarnings("unchecked")
        BiFunction<Object[], String, Object> value = (match, path) -> first(
                Rows.values((DynamicObject) match[0], path, (Map<String, DynamicObject>) match[1]));
        matches.sort(order(orderBy, value));
        List<Object[]> rows = new ArrayList<>();
        for (Object[] match : matches) {
            rows.add(fields.stream().map(f -> value.apply(match, f[0])).toArray());
        }
        List<String> columns = new ArrayList<>();
        fields.forEach(f -> columns.add(f[1]));
        return new RowSet(columns, rows);
    }

    private static void bind(DynamicObject record, List<String> chain, int depth, Map<String, DynamicObject> binding,
            List<Map<String, DynamicObject>> bindings) {
        if (depth == chain.size()) {
            bindings.add(new HashMap<>(binding));
            return;
        }
        DynamicObjectCollection rows = record.getDynamicObjectCollection(chain.get(depth));
        if (rows.isEmpty()) {
            chain.subList(depth, chain.size()).forEach(entry -> binding.put(entry, null));
            bindings.add(new HashMap<>(binding));
            return;
        }
        for (DynamicObject row : rows) {
            binding.put(chain.get(depth), row);
            bind(row, chain, depth + 1, binding, bindings);
        }
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * A new record from JSON values: entries as arrays of rows, basedata as a pk or as an object of
     * fields to find the stored record by. An import leaves out keys that are no field and the
     * pk, and finds basedata by "id", else by its "importprop" key, else by all the keys given;
     * other data must name fields only.
     */
    @SuppressWarnings("unchecked")
    public static DynamicObject record(DynamicObjectType type, Map<String, Object> values, boolean importing) {
        DynamicObject record = new DynamicObject(type);
        for (Map.Entry<String, Object> field : values.entrySet()) {
            IDataEntityProperty property = type.getProperty(field.getKey());
            if (property == null && !importing) {
                throw new IllegalArgumentException("no field " + field.getKey() + " in " + type.getName());
            }
            Object value = field.getValue();
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection(field.getKey());
                for (Object row : (List<Object>) value) {
                    DynamicObject entryRow = record(rows.getDynamicObjectType(), (Map<String, Object>) row, importing);
                    rows.add(entryRow);
                    entryRow.set("seq", rows.size());
                }
            } else if (property instanceof BasedataProp && value instanceof Map) {
                record.set(property, find(((BasedataProp) property).getBaseEntityId(), (Map<String, Object>) value, importing));
            } else if (property != null && !(importing && "id".equals(property.getName()))) {
                record.set(property, value);
            }
        }
        return record;
    }

    private static DynamicObject find(String entity, Map<String, Object> keys, boolean importing) {
        Object importProp = importing ? keys.get("importprop") : null;
        for (DynamicObject candidate : current.table(entity).values()) {
            boolean found = importing && keys.containsKey("id") ? Rows.equal(candidate.getPkValue(), keys.get("id"))
                    : importProp != null ? Rows.equal(candidate.get(importProp.toString()), keys.get(importProp))
                    : keys.entrySet().stream().allMatch(k -> Rows.equal(candidate.get(k.getKey()), k.getValue()));
            if (found) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("no " + entity + " with " + keys);
    }

    /** Plain values for reports and comparisons: pk of a record, text of a multi-language value. */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value;
    }
}
