/*
 * Each method runs one store query and turns the records into maps through RecordMaps.flatten, so
 * callers see referenced records only as x_id values. The single-record reads return a fresh empty
 * map when nothing matches. The list reads return only what matched, so ids without a record
 * simply do not appear.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.external.hrpi.IEmployeeService;

/**
 * Reads the store's HR records:
 * <ul>
 * <li>hrpi_employee: id, number, startdate (hire date). Maps: id, number, startdate.</li>
 * <li>hrpi_empjobrel (job history, every row counts): employee, startdate, enddate, jobseq, jobfamily,
 * jobclass, joblevel, jobgrade, job. Maps: id, startdate, enddate, employee_id, jobseq_id, jobfamily_id,
 * jobclass_id, joblevel_id, jobgrade_id, job_id.</li>
 * <li>hrpi_empentrel (entry/leave record, versioned; current = iscurrentversion "1"): employee,
 * startdate, enddate. Map: id, startdate, enddate, employee_id.</li>
 * </ul>
 */
public class EmployeeServiceImpl implements IEmployeeService {

    /**
     * Shared by getEmployee and listEmployees so both give the same keys, with id as a Long.
     */
    private static final String EMPLOYEE_FIELDS = "id,number,startdate";

    @Override
    public Map<String, Object> getEmployee(Long employeeId) {
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne(EMPLOYEE_FIELDS,
                new QFilter[]{new QFilter("id", "=", employeeId)});
        return employee == null ? new LinkedHashMap<>() : RecordMaps.flatten(employee, EMPLOYEE_FIELDS);
    }

    @Override
    public Map<String, Object> listEmpJobRel(List<Long> employeeIds) {
        // One query covers all the ids rather than one query per employee.
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_empjobrel").query(
                "id,employee,startdate,enddate,jobseq,jobfamily,jobclass,joblevel,jobgrade,job",
                new QFilter[]{new QFilter("employee.id", "in", employeeIds)});
        // Grouped by employee id in the order rows come back; an employee with no job rows gets no
        // key at all.
        Map<Long, List<Map<String, Object>>> data = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            data.computeIfAbsent(row.getLong("employee.id"), id -> new ArrayList<>()).add(RecordMaps.flatten(row,
                    "id,startdate,enddate", "employee", "jobseq", "jobfamily", "jobclass", "joblevel", "jobgrade", "job"));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        // success is always true here, since the method has no failure branch.
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    @Override
    public Map<String, Object> getEmpentrel(Long employeeId) {
        // Only the current version counts, so older versions of the entry record are never
        // returned.
        DynamicObject empentrel = new HRBaseServiceHelper("hrpi_empentrel").queryOne("id,employee,startdate,enddate",
                new QFilter[]{new QFilter("employee.id", "=", employeeId), new QFilter("iscurrentversion", "=", "1")});
        return empentrel == null ? new LinkedHashMap<>() : RecordMaps.flatten(empentrel, "id,startdate,enddate", "employee");
    }

    @Override
    public List<Map<String, Object>> listEmployees(List<Long> employeeIds) {
        List<Map<String, Object>> employees = new ArrayList<>();
        // The result follows the store's order, not that of employeeIds, and can be shorter than
        // the id list.
        for (DynamicObject employee : new HRBaseServiceHelper("hrpi_employee").query(EMPLOYEE_FIELDS,
                new QFilter[]{new QFilter("id", "in", employeeIds)})) {
            employees.add(RecordMaps.flatten(employee, EMPLOYEE_FIELDS));
        }
        return employees;
    }
}
