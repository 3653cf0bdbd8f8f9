// Stand-in for the host platform: a form's data model over one data entity, with the field kinds of its metadata.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.FormMetadata;
import kd.bos.metadata.FormMetadata.Field;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * setValue resolves a basedata id to its record from the store (an unknown id gives a record of that entity
 * holding only the id; 0 or "" gives null), a mulbasedata id list to rows holding the records under
 * "fbasedataid", a combo value to a string, a boolean to a Boolean. An entry field set without a row goes to
 * the entry's current row (the last created, or the one set; 0 for loaded rows). A real change fires
 * propertyChanged and marks the model changed, except between beginInit and endInit.
 */
public abstract class AbstractFormDataModel implements IDataModel {

    private final FormMetadata metadata;
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject dataEntity;
    private int initDepth;
    private boolean dataChanged;

    protected AbstractFormDataModel(FormMetadata metadata) {
        this.metadata = metadata;
    }

    /** Host side: a new data entity of that entity, id 0, with the fields' empty values. */
    public void createNewData(String entityName) {
        DynamicObject entity = new DynamicObject(entityName);
        entity.set("id", 0L);
        setDataEntity(entity);
    }

    /** Host side: loads the record with that pk from the store; false (data kept) when there is none. */
    public boolean load(Object pk) {
        DynamicObject record = new HRBaseServiceHelper(metadata.getEntity()).loadSingle(pk);
        if (record == null) {
            return false;
        }
        setDataEntity(record);
        return true;
    }

    private void setDataEntity(DynamicObject entity) {
        dataEntity = entity;
        currentRows.clear();
        for (Field field : metadata.getFields()) {
            if (field.entry() == null) {
                fillEmpty(entity, field);
            } else {
                entity.getDynamicObjectCollection(field.entry()).forEach(row -> fillEmpty(row, field));
            }
        }
        dataChanged = false;
    }

    private static void fillEmpty(DynamicObject target, Field field) {
        if (target.containsProperty(field.name())) {
            return;
        }
        if ("mulbasedata".equals(field.kind())) {
            target.set(field.name(), new MulBasedataDynamicObjectCollection(field.name()));
        } else if ("boolean".equals(field.kind())) {
            target.set(field.name(), false);
        }
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // This stub ignores the flag and returns the entity as held. The platform's model uses it
        // to include entry rows that are not yet in the data entity.
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return dataEntity.getDataEntityType();
    }

    @Override
    public Object getValue(String key) {
        Field field = metadata.getField(key);
        if (field != null && field.entry() != null) {
            int row = getEntryCurrentRowIndex(field.entry());
            return row < 0 ? null : getEntryEntity(field.entry()).get(row).get(key);
        }
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        Field field = metadata.getField(key);
        if (field != null && field.entry() != null) {
            int row = getEntryCurrentRowIndex(field.entry());
            if (row >= 0) {
                setValue(key, value, row);
            }
            return;
        }
        set(field, key, dataEntity, 0, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        Field field = metadata.getField(key);
        if (field != null && field.entry() != null) {
            set(field, key, getEntryEntity(field.entry()).get(row), row, value);
        } else {
            set(field, key, dataEntity, 0, value);
        }
    }

    private void set(Field field, String key, DynamicObject target, int row, Object value) {
        Object old = target.get(key);
        Object stored = resolve(field, value);
        target.set(key, stored);
        if (target.containsProperty(key + "_id")) {
            target.set(key + "_id", stored instanceof DynamicObject ? ((DynamicObject) stored).getPkValue() : null);
        }
        if (Objects.equals(keyOf(old), keyOf(stored)) || initDepth > 0) {
            return;
        }
        dataChanged = true;
        ChangeData change = new ChangeData(target, row, old, value == null ? null : stored);
        PropertyChangedArgs args = new PropertyChangedArgs(getProperty(key), new ChangeData[]{change});
        for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
            listener.propertyChanged(args);
        }
    }

    private Object resolve(Field field, Object value) {
        String kind = field == null ? "" : field.kind();
        switch (kind) {
            case "basedata":
                return reference(field.baseEntity(), value);
            case "mulbasedata":
                return references(field, value);
            case "combo":
                return value == null ? null : String.valueOf(value);
            case "boolean":
                return value instanceof Boolean ? value
                        : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
            default:
                return value;
        }
    }

    private static DynamicObject reference(String entityName, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if ("".equals(value.toString()) || "0".equals(value.toString())) {
            return null;
        }
        DynamicObject record = new HRBaseServiceHelper(entityName).loadSingle(value);
        if (record == null) {
            record = new DynamicObject(entityName);
            record.set("id", value instanceof String ? Long.valueOf((String) value) : value);
        }
        return record;
    }

    private static MulBasedataDynamicObjectCollection references(Field field, Object value) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(field.name());
        if (value == null) {
            return rows;
        }
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
        for (Object item : items) {
            Object ref = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                    ? ((DynamicObject) item).get("fbasedataid") : item;
            DynamicObject record = reference(field.baseEntity(), ref);
            if (record != null) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", record);
                row.set("fbasedataid_id", record.getPkValue());
            }
        }
        return rows;
    }

    /** What decides whether a value changed: records by entity and pk, picked rows by their records. */
    private static Object keyOf(Object value) {
        if (value == null || "".equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty()) {
            return null;
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            if (object.containsProperty("fbasedataid")) {
                return keyOf(object.get("fbasedataid"));
            }
            Object pk = object.getPkValue();
            return pk == null ? object : object.getDataEntityType().getName() + "#" + pk;
        }
        if (value instanceof Collection) {
            List<Object> keys = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> keys.add(keyOf(item)));
            return keys;
        }
        return value;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        for (Field field : metadata.getFields()) {
            if (entryKey.equals(field.entry())) {
                fillEmpty(row, field);
            }
        }
        int index = rows.size() - 1;
        currentRows.put(entryKey, index);
        if (initDepth == 0) {
            dataChanged = true;
        }
        return index;
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            DynamicObject row = getEntryEntity(entryKey).get(createNewEntryRow(entryKey));
            for (int i = 0; i < setter.getFields().size() && i < values.length; i++) {
                String key = setter.getFields().get(i);
                row.set(key, resolve(metadata.getField(key), values[i]));
            }
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.put(entryKey, -1);
        if (initDepth == 0) {
            dataChanged = true;
        }
    }

    /** Fires beforeDeleteRow (outside init); unless cancelled, removes the rows. */
    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        if (initDepth == 0) {
            BeforeDeleteRowEventArgs args = new BeforeDeleteRowEventArgs(this, new EntryProp(entryKey), rows.clone());
            for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
                listener.beforeDeleteRow(args);
            }
            if (args.isCancel()) {
                return;
            }
            dataChanged = true;
        }
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size() && (i == sorted.length - 1 || sorted[i] != sorted[i + 1])) {
                entry.remove(sorted[i]);
            }
        }
        currentRows.put(entryKey, Math.min(getEntryCurrentRowIndex(entryKey), entry.size() - 1));
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, getEntryEntity(entryKey).isEmpty() ? -1 : 0);
    }

    /**
     * This stub's body is empty, so rows changed directly are not pushed to any entry cache,
     * unlike the platform's model.
     */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        if (metadata.isEntry(key)) {
            return new EntryProp(key);
        }
        Field field = metadata.getField(key);
        String kind = field == null ? "" : field.kind();
        switch (kind) {
            case "basedata":
                return new BasedataProp(key, field.baseEntity());
            case "mulbasedata":
                return new MulBasedataProp(key, field.baseEntity());
            case "combo":
                return new ComboProp(key);
            default:
                return new FieldProp(key);
        }
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }
}
