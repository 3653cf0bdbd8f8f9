/*
 * Both getDepEmpList forms pull the person numbers and admin org ids out of their rows and hand
 * them to queryDepemps. That method reads the matching depemps in one query and groups them by
 * number and org id, so callers look up each row's depemps by the same key.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Matches imported performance-file rows to organization-persons (hrpi_depemp).
 */
public class PerfFileImportDomainService {

    /**
     * Rows carry personNumber and adminOrgId; the result is keyed by person number + admin org id,
     * for example "E0011001".
     */
    public Map<String, List<DynamicObject>> getDepEmpList(List<Map<String, Object>> rows) {
        // Rows without a number or an org id add nothing to the sets. Because the two sets are
        // matched separately, a depemp can come back for a number and org pair that no single row
        // named.
        return queryDepemps(rows.stream().map(r -> r.get("personNumber")).filter(Objects::nonNull).collect(Collectors.toSet()),
                rows.stream().map(r -> r.get("adminOrgId")).filter(Objects::nonNull).collect(Collectors.toSet()));
    }

    /**
     * The same for converted rows, which carry person.number and adminorg.id.
     */
    public Map<String, List<DynamicObject>> getDepEmpList(DynamicObject[] rows) {
        return queryDepemps(Arrays.stream(rows).map(r -> r.getString("person.number")).filter(Objects::nonNull).collect(Collectors.toSet()),
                Arrays.stream(rows).map(r -> r.getLong("adminorg.id")).collect(Collectors.toSet()));
    }

    private Map<String, List<DynamicObject>> queryDepemps(Collection<?> personNumbers, Collection<?> adminOrgIds) {
        DynamicObject[] depemps = new HRBaseServiceHelper("hrpi_depemp").query("id,person,employee,adminorg,position,postype",
                new QFilter[]{
                        new QFilter("person.number", "in", personNumbers),
                        new QFilter("adminorg.id", "in", adminOrgIds)
                });
        // The key is the number followed by the org id with no separator, so "E001" and 1001 give
        // "E0011001".
        return Arrays.stream(depemps).collect(Collectors.groupingBy(d -> d.getString("person.number") + d.getLong("adminorg.id")));
    }
}
