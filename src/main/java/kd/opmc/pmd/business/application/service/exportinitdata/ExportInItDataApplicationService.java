/*
 * Builds the initialization export. Each current employment relation whose depemp is in service
 * and has no current, not-invalid performance file becomes one flat row. The rows come from three
 * store reads and an in-service check, joined in memory by depemp id. queryOrgNumber then turns
 * the rows' buid values into org numbers.
 */
package kd.opmc.pmd.business.application.service.exportinitdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDepempDomainService;

/**
 * Reads the data for the performance-file initialization export.
 */
public class ExportInItDataApplicationService {

    /**
     * One row per current employment relation whose depemp is still in service and holds no
     * current performance file (billstatus other than D) yet.
     */
    public DataSet queryData() {
        // Only the current version is read, and a depemp with several current relations yields one
        // row per relation.
        DynamicObject[] relations = new HRBaseServiceHelper("hrpi_empposorgrel").query("id,depemp,person,adminorg,position",
                new QFilter[]{new QFilter("iscurrentversion", "=", "1")});
        // Distinct ids feed both follow-up queries, so each depemp is looked up once.
        List<Long> depempIds = Arrays.stream(relations).map(r -> r.getLong("depemp.id")).distinct().collect(Collectors.toList());
        // Only in-service depemps come back, so a missing key means the relation is skipped; the
        // merge function keeps the first record if an id repeats.
        Map<Long, DynamicObject> depemps = Arrays.stream(new PerffileDepempDomainService().queryDepempByIds(depempIds))
                .collect(Collectors.toMap(d -> d.getLong("id"), Function.identity(), (a, b) -> a));
        // The depemps that already hold a current file whose billstatus is not D.
        Set<Long> withFile = Arrays.stream(new HRBaseServiceHelper("pmd_perffile").query("depemp",
                        new QFilter[]{
                                new QFilter("depemp.id", "in", depempIds),
                                new QFilter("iscurrentversion", "=", "1"),
                                new QFilter("billstatus", "!=", "D")
                        }))
                .map(f -> f.getLong("depemp.id")).collect(Collectors.toSet());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject relation : relations) {
            DynamicObject depemp = depemps.get(relation.getLong("depemp.id"));
            if (depemp == null || withFile.contains(depemp.getLong("id"))) {
                continue;
            }
            Map<String, Object> row = new HashMap<>(16);
            row.put("id", relation.getLong("id"));
            row.put("empnumber", relation.getString("person.number"));
            row.put("ermname", relation.getString("person.name"));
            // dempid is the depemp's admin org, while orgnumber and orgname come from the
            // relation's admin org.
            row.put("dempid", depemp.getLong("adminorg.id"));
            row.put("orgnumber", relation.getString("adminorg.number"));
            row.put("orgname", relation.getString("adminorg.name"));
            row.put("posinumber", relation.getString("position.number"));
            row.put("posiname", relation.getString("position.name"));
            // The depemp's HR management org (its "org"); 0 when it has none.
            row.put("buid", depemp.getLong("org.id"));
            rows.add(row);
        }
        return new DataSet(rows);
    }

    /**
     * Org number (bos_org) by org id.
     */
    public Map<Long, String> queryOrgNumber(List<Long> buIds) {
        DynamicObject[] orgs = new HRBaseServiceHelper("bos_org").query("id,number",
                new QFilter[]{new QFilter("id", "in", buIds)});
        // Ids with no bos_org record are absent, so a lookup for them gives null.
        Map<Long, String> numbers = new HashMap<>(16);
        for (DynamicObject org : orgs) {
            numbers.put(org.getLong("id"), org.getString("number"));
        }
        return numbers;
    }
}
