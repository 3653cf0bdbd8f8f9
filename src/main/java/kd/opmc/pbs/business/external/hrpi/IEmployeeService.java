package kd.opmc.pbs.business.external.hrpi;

import java.util.List;
import java.util.Map;

/**
 * Employee facts from the HR person records. Results are flattened records: plain values under their
 * own keys, a referenced record {@code x} as {@code x_id} (its id).
 */
public interface IEmployeeService {

    /** The employee (hrpi_employee) with that id; an empty map when there is none. */
    Map<String, Object> getEmployee(Long employeeId);

    /**
     * The job history (hrpi_empjobrel) of the employees: {@code success} true and {@code data}, a map
     * from employee id (Long) to that employee's rows.
     */
    Map<String, Object> listEmpJobRel(List<Long> employeeIds);

    /** The employee's current entry/leave record (hrpi_empentrel); an empty map when there is none. */
    Map<String, Object> getEmpentrel(Long employeeId);

    /** The employees (hrpi_employee) with those ids, each with its {@code id} (Long). */
    List<Map<String, Object>> listEmployees(List<Long> employeeIds);
}
