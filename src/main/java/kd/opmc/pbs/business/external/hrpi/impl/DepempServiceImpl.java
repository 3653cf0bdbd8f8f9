package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * On-the-job persons (depemp) and their employment relations, read from the store:
 * <ul>
 * <li>hrpi_depemp: person (a person record with number, name), employee, adminorg, position, postype.</li>
 * <li>hrpi_empposorgrel (employment relation, versioned; current = iscurrentversion "1"): depemp, boid,
 * bsed, startdate, employee, position, postype, company, job, adminorg.</li>
 * </ul>
 */
public class DepempServiceImpl {

    /**
     * The depemp's current employment relation, flattened: id, boid, bsed, startdate, depemp_id,
     * employee_id, position_id, postype_id, company_id, job_id, adminorg_id; an empty map when there is
     * none.
     */
    public Map<String, Object> getEmpOrgrel(Long depempId) {
        DynamicObject rel = new HRBaseServiceHelper("hrpi_empposorgrel").queryOne(
                "id,boid,bsed,startdate,depemp,employee,position,postype,company,job,adminorg",
                new QFilter[]{new QFilter("depemp.id", "=", depempId), new QFilter("iscurrentversion", "=", "1")});
        if (rel == null) {
            return new LinkedHashMap<>();
        }
        return RecordMaps.flatten(rel, "id,boid,bsed,startdate",
                "depemp", "employee", "position", "postype", "company", "job", "adminorg");
    }

    /** The employment relation records with those ids. */
    public List<DynamicObject> listDataEmpOrgrelDys(List<Long> empposorgrelIds) {
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper("hrpi_empposorgrel").query(
                "id,depemp,boid,bsed,startdate,employee,position,postype,company,job,adminorg",
                new QFilter[]{new QFilter("id", "in", empposorgrelIds)})));
    }

    /**
     * For each request ({@code number}: person number, {@code adminorg}: admin org id, {@code position}:
     * position id or null for any), the depemps of that person in that admin org (and position).
     * Gives {@code success} true and {@code data}: person number to the list of matching depemps.
     */
    public Map<String, Object> listDepEmpInfo(List<Map<String, Object>> requests) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_depemp");
        Map<String, List<DynamicObject>> data = new LinkedHashMap<>();
        for (Map<String, Object> request : requests) {
            QFilter filter = new QFilter("person.number", "=", request.get("number"));
            filter.and(new QFilter("adminorg.id", "=", request.get("adminorg")));
            if (request.get("position") != null) {
                filter.and(new QFilter("position.id", "=", request.get("position")));
            }
            DynamicObject[] depemps = helper.query("id,person,employee,adminorg,position,postype", new QFilter[]{filter});
            data.computeIfAbsent((String) request.get("number"), number -> new ArrayList<>()).addAll(Arrays.asList(depemps));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
