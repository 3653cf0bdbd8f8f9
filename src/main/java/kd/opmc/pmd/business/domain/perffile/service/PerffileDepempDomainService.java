package kd.opmc.pmd.business.domain.perffile.service;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads organization-persons (hrpi_depemp) for performance files.
 */
public class PerffileDepempDomainService {

    /** Labour relation status "在职" (in service), the same id PerffileEdit filters its depemp F7 with. */
    private static final long IN_SERVICE = 1010L;

    /**
     * The depemps among the ids whose employment is still in force.
     */
    public DynamicObject[] queryDepempByIds(List<Long> ids) {
        DynamicObject[] depemps = new HRBaseServiceHelper("hrpi_depemp").query("id,person,employee,adminorg,position",
                new QFilter[]{new QFilter("id", "in", ids)});
        List<Long> employeeIds = Arrays.stream(depemps).map(d -> d.getLong("employee.id")).collect(Collectors.toList());
        // In force = the employee's current entry record (hrpi_empentrel) has labrelstatusprd 1010 (in service).
        DynamicObject[] empentrels = new HRBaseServiceHelper("hrpi_empentrel").query("employee,labrelstatusprd",
                new QFilter[]{
                        new QFilter("employee.id", "in", employeeIds),
                        new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("labrelstatusprd.id", "=", IN_SERVICE)
                });
        Set<Long> inService = Arrays.stream(empentrels).map(e -> e.getLong("employee.id")).collect(Collectors.toSet());
        return Arrays.stream(depemps).filter(d -> inService.contains(d.getLong("employee.id"))).toArray(DynamicObject[]::new);
    }
}
