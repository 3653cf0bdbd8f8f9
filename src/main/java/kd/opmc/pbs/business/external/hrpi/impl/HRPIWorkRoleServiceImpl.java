package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Direct superiors of on-the-job persons, read from the store's reporting lines:
 * hrpi_depempsuperior, one record per line: depemp (the subordinate depemp, a record or its id),
 * superior (the superior's person record: name, headsculpture).
 */
public class HRPIWorkRoleServiceImpl {

    /**
     * Depemp id to its direct superiors, in store order, each as {@code superior_id},
     * {@code superior.name}, {@code superior.headsculpture}; depemps without a superior are absent.
     */
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depempIds) {
        DynamicObject[] lines = new HRBaseServiceHelper("hrpi_depempsuperior").query("depemp,superior",
                new QFilter[]{new QFilter("depemp.id", "in", depempIds)});
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject line : lines) {
            Map<String, Object> superior = new LinkedHashMap<>();
            superior.put("superior_id", line.getLong("superior.id"));
            superior.put("superior.name", line.get("superior.name"));
            superior.put("superior.headsculpture", line.get("superior.headsculpture"));
            result.computeIfAbsent(line.getLong("depemp.id"), id -> new ArrayList<>()).add(superior);
        }
        return result;
    }
}
