package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Turns a record into the flat map the HR services hand out: each named plain field under its own
 * key ({@code id} as a Long), each named referenced record {@code x} as {@code x_id} (its id, whether the record holds the
 * referenced record or a bare id; null when empty).
 */
final class RecordMaps {

    private RecordMaps() {
    }

    static Map<String, Object> flatten(DynamicObject row, String fields, String... refs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String field : fields.split(",")) {
            map.put(field, "id".equals(field) ? (Object) row.getLong("id") : row.get(field));
        }
        for (String ref : refs) {
            long id = row.getLong(ref + ".id");
            map.put(ref + "_id", id == 0L ? null : id);
        }
        return map;
    }
}
