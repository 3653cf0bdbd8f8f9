// Stand-in for the host platform: data access for one entity, over one in-memory store of records.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Keeps records per entity name in one static map that every instance shares. Queries keep the
 * records that pass QFilter.test, skipping null filters and matching all records when the array is
 * null. They can sort by a comma-separated orderBy with desc, and they return copies. Edits
 * therefore reach the store only through saveOne, which gives id 0 a new id and replaces a stored
 * record with the same id. The fields argument is not used.
 */
public class HRBaseServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** Stand-in: empties the whole store. */
    public static synchronized void clearAll() {
        STORE.clear();
    }

    /** Stand-in: a new record id. */
    public static long newId() {
        return IDS.incrementAndGet();
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        Stream<DynamicObject> rows = matching(filters).stream();
        if (orderBy != null && !orderBy.isBlank()) {
            rows = rows.sorted(order(orderBy));
        }
        return rows.map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne("id", new QFilter[]{new QFilter("id", "=", pk)});
    }

    public boolean isExists(QFilter filter) {
        return !matching(new QFilter[]{filter}).isEmpty();
    }

    public int count(QFilter[] filters) {
        return matching(filters).size();
    }

    public synchronized Object saveOne(DynamicObject record) {
        if (record.getLong("id") == 0L) {
            record.set("id", newId());
        }
        List<DynamicObject> rows = STORE.computeIfAbsent(entityName, key -> new ArrayList<>());
        DynamicObject copy = record.copy();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getLong("id") == record.getLong("id")) {
                rows.set(i, copy);
                return record.getPkValue();
            }
        }
        rows.add(copy);
        return record.getPkValue();
    }

    public Object[] save(DynamicObject[] records) {
        return Arrays.stream(records).map(this::saveOne).toArray();
    }

    public synchronized void deleteByFilter(QFilter[] filters) {
        STORE.getOrDefault(entityName, new ArrayList<>()).removeAll(matching(filters));
    }

    private synchronized List<DynamicObject> matching(QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : STORE.getOrDefault(entityName, new ArrayList<>())) {
            if (filters == null || Arrays.stream(filters).filter(Objects::nonNull).allMatch(filter -> filter.test(row))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> result = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = Comparator.comparing(row -> sortKey(row.get(words[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            result = result.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparable sortKey(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value instanceof Date || value == null ? (Comparable) value : value.toString();
    }
}
