// Stand-in for the host platform's class of the same name: the data of an open form, with its
// entries and sub-entries. A change outside beginInit/endInit raises propertyChanged; adding and
// deleting rows raise afterAddRow / afterDeleteRow.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;

public abstract class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    /** Field or entry key (whatever its case) to the entry that holds it (null: the head). */
    private final Map<String, String> owners = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, EntryProp> entries = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private int init;
    /** Whether the next change is a person's, and whether a person changed the data. */
    private boolean person;
    private boolean changedByPerson;
    private Consumer<Object> events = e -> { };

    protected AbstractFormDataModel(MainEntityType type) {
        this.type = type;
        index(type, null);
        dataEntity = new DynamicObject(type);
    }

    private void index(DynamicObjectType itemType, String owner) {
        for (IDataEntityProperty property : itemType.getProperties()) {
            if (owner == null || !"id".equals(property.getName())) {
                owners.putIfAbsent(property.getName(), owner);
            }
            if (property instanceof EntryProp) {
                entries.put(property.getName(), (EntryProp) property);
                index(((EntryProp) property).getDynamicCollectionItemPropertyType(), property.getName());
            }
        }
    }

    /** Where the view takes the model's events (PropertyChangedArgs, AfterAddRowEventArgs, ...). */
    public void setEvents(Consumer<Object> events) {
        this.events = events;
    }

    /** Shows a record: a new one (initial values), a stored one, or a copy. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
    }

    /** A new record: initial values, and the current user and time as its creator and create time. */
    public Object createNewData() {
        setDataEntity(new DynamicObject(type));
        if (type.getProperty("creator") instanceof BasedataProp) {
            dataEntity.set("creator", RequestContext.get().getCurrUserId());
        }
        if (type.getProperty("createtime") instanceof DateTimeProp) {
            dataEntity.set("createtime", new Date());
        }
        return dataEntity;
    }

    /** The basedata field whose pk a key "<field>_id" names, else the key itself. */
    private String field(String key) {
        String base = key.endsWith("_id") && !owners.containsKey(key) ? key.substring(0, key.length() - 3) : key;
        return type.findProperty(base) instanceof BasedataProp ? base : key;
    }

    private String owner(String key) {
        String field = key.contains(".") ? key.substring(0, key.indexOf('.')) : key;
        if (!owners.containsKey(field)) {
            throw new IllegalArgumentException("no field '" + key + "' on form " + type.getName());
        }
        return owners.get(field);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        String owner = owner(field(key));
        return owner == null ? dataEntity.get(key) : getValue(key, getEntryCurrentRowIndex(owner));
    }

    @Override
    public Object getValue(String key, int row) {
        String owner = owner(field(key));
        if (owner == null) {
            return dataEntity.get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(owner);
        return row >= 0 && row < rows.size() ? rows.get(row).get(key) : null;
    }

    /** A sub-entry field of a row under the given row of its parent entry. */
    @Override
    public Object getValue(String key, int row, int parentRow) {
        return inParentRow(key, parentRow, () -> getValue(key, row));
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        inParentRow(key, parentRow, () -> {
            setValue(key, value, row);
            return null;
        });
    }

    /** Runs an access to a sub-entry field while its parent entry's current row is parentRow. */
    private <T> T inParentRow(String key, int parentRow, Supplier<T> access) {
        String parent = owner(owner(key));
        Integer current = currentRows.put(parent, parentRow);
        try {
            return access.get();
        } finally {
            if (current == null) {
                currentRows.remove(parent);
            } else {
                currentRows.put(parent, current);
            }
        }
    }

    @Override
    public void setValue(String key, Object value) {
        key = field(key);
        String owner = owner(key);
        setValue(key, value, owner == null ? 0 : getEntryCurrentRowIndex(owner));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        key = field(key);
        String owner = owner(key);
        DynamicObject target = owner == null ? dataEntity : getEntryEntity(owner).get(row);
        DynamicProperty property = target.getDataEntityType().getProperty(key);
        Object oldValue = target.get(property);
        target.set(property, value);
        Object newValue = target.get(property);
        if (Objects.equals(Store.plain(oldValue), Store.plain(newValue)) || oldValue instanceof BigDecimal
                && newValue instanceof BigDecimal && ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0) {
            // the same number at another scale (2 and 2.00) is no change
            return;
        }
        target.getDataEntityState().setBizChanged(property.getOrdinal(), true);
        if (person) {
            person = false;
            changedByPerson = true;
        }
        if (init == 0) {
            events.accept(new PropertyChangedArgs(property,
                    new ChangeData[] {new ChangeData(target, owner == null ? 0 : row, oldValue, newValue)}));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parent = owner(entryKey);
        if (parent == null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        int parentRow = getEntryCurrentRowIndex(parent);
        DynamicObjectCollection parentRows = getEntryEntity(parent);
        return parentRow >= 0 && parentRow < parentRows.size()
                ? parentRows.get(parentRow).getDynamicObjectCollection(entryKey)
                : new DynamicObjectCollection(entries.get(entryKey).getDynamicCollectionItemPropertyType(), null);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryRowCount(entryKey);
        return Math.min(currentRows.getOrDefault(entryKey, 0), size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        RowDataEntity[] added = new RowDataEntity[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            rows.add(row);
            row.set("seq", rows.size());
            indexes[i] = rows.size() - 1;
            added[i] = new RowDataEntity(indexes[i], row);
        }
        if (count > 0) {
            dataChanged = true;
            setEntryCurrentRowIndex(entryKey, indexes[count - 1]);
            if (init == 0) {
                events.accept(new AfterAddRowEventArgs(entries.get(entryKey), added));
            }
        }
        return indexes;
    }

    /** Adds a row for each row of the setter, with its values, raising no change events. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        beginInit();
        try {
            int[] indexes = batchCreateNewEntryRow(entryKey, setter.getCount());
            for (int i = 0; i < indexes.length; i++) {
                for (int f = 0; f < setter.getFields().size(); f++) {
                    setValue(setter.getFields().get(f), setter.getValue(i, f), indexes[i]);
                }
            }
            return indexes;
        } finally {
            endInit();
        }
    }

    /** Inserts a new row before the given one, raising afterAddRow; returns its index. */
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject added = new DynamicObject(rows.getDynamicObjectType());
        rows.add(row, added);
        renumber(rows);
        dataChanged = true;
        setEntryCurrentRowIndex(entryKey, row);
        if (init == 0) {
            events.accept(new AfterAddRowEventArgs(entries.get(entryKey), new RowDataEntity[] {new RowDataEntity(row, added)}));
        }
        return row;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[] {row});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
        renumber(rows);
        dataChanged = true;
        if (init == 0) {
            events.accept(new AfterDeleteRowEventArgs(entries.get(entryKey)));
        }
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        dataChanged = true;
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init = Math.max(0, init - 1);
    }

    public boolean getDataChanged() {
        return dataChanged || states(dataEntity, true);
    }

    /** Fields of the head and of rows count through their changed marks (DataEntityState). */
    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            states(dataEntity, false);
            changedByPerson = false;
        }
    }

    /** Whether a record or one of its rows holds changed marks; clears them unless only asked. */
    private static boolean states(DynamicObject record, boolean ask) {
        boolean changed = record.getDataEntityState().isBizChanged();
        if (!ask) {
            record.getDataEntityState().clearBizChanged();
        }
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject row : record.getDynamicObjectCollection(property.getName())) {
                    changed |= states(row, ask);
                }
            }
        }
        return changed;
    }

    /** A person enters a value (row null: a head field): as setValue, and the change is a person's. */
    public void enterValue(String key, Object value, Integer row) {
        person = true;
        try {
            if (row == null) {
                setValue(key, value);
            } else {
                setValue(key, value, row);
            }
        } finally {
            person = false;
        }
    }

    /** Whether a person changed the data since it was shown or saved, and changed marks are left. */
    public boolean isChangedByPerson() {
        return changedByPerson && states(dataEntity, true);
    }

    /** The entry that holds a field, or null (a head field, or no field). */
    public String entryOf(String key) {
        return owners.get(key);
    }

    /** The entry of a key, or null for a head field. */
    public EntryProp getEntryProp(String entryKey) {
        return entries.get(entryKey);
    }
}
