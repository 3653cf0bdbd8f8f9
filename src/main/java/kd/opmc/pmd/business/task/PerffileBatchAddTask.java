/*
 * Builds and saves one pmd_perffile record for each employment relation id passed in params. The
 * two Base64 id lists are paired by index: relation i supplies the file's person, orgs, position
 * and dates, and depemp i becomes its depemp. The performance org of each relation's admin org is
 * read first from a local memory cache, and from the strategy service when the cache has no entry.
 * Files are built in memory inside the loop and written by a single save after it.
 */
package kd.opmc.pmd.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.external.hrcs.IStrategyService;
import kd.opmc.pbs.business.external.hrcs.impl.StrategyServiceImpl;
import kd.opmc.pmd.common.constants.PerffilePageConstants;

/**
 * Background task of the batch add: creates one performance file (pmd_perffile) per employment
 * relation to execute. The performance org of each relation's admin org is read from the cache
 * that PerffileBatchAddPlugin filled while classifying the relations, or, when the cache has lost
 * it, asked of the strategy service as the plugin asks it.
 */
public class PerffileBatchAddTask {

    /**
     * params: depempIds and empposorgrelIds, parallel lists of Long serialized to Base64.
     */
    @SuppressWarnings("unchecked")
    public void execute(Map<String, Object> params) {
        // Both lists must have the same length and order; files is sized by relationIds, so a
        // shorter depempIds list makes depempIds.get(i) throw.
        List<Long> depempIds = (List<Long>) SerializationUtils.deSerializeFromBase64((String) params.get("depempIds"));
        List<Long> relationIds = (List<Long>) SerializationUtils.deSerializeFromBase64((String) params.get("empposorgrelIds"));
        CacheConfigInfo config = new CacheConfigInfo();
        config.setMaxItemSize(50);
        config.setTimeout(600);
        // The wizard's tests read a cache with this same region and name, so perf org ids stored
        // there during filtering are found here.
        LocalMemoryCache perfOrgs = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("hr_opmc", "PerffileBatchAddTask", config);

        // Keyed by id; an id with no stored record is absent from the map, so that file gets a
        // null depemp.
        Map<Long, DynamicObject> depemps = byId(new HRBaseServiceHelper("hrpi_depemp").query("id,person,employee,adminorg,position",
                new QFilter[]{new QFilter("id", "in", depempIds)}));
        Map<Long, DynamicObject> relations = byId(new HRBaseServiceHelper("hrpi_empposorgrel").query(
                "id,boid,depemp,person,employee,adminorg,position,postype,company,job,startdate",
                new QFilter[]{new QFilter("id", "in", relationIds)}));

        HRBaseServiceHelper helper = new HRBaseServiceHelper("pmd_perffile");
        IStrategyService strategyService = new StrategyServiceImpl();
        DynamicObject[] files = new DynamicObject[relationIds.size()];
        for (int i = 0; i < files.length; i++) {
            // Every relation id must match a stored relation; otherwise relation is null, the next
            // line throws, and nothing is saved.
            DynamicObject relation = relations.get(relationIds.get(i));
            // Cache keys are admin org ids written as text, so admin org 42 is looked up under
            // "42".
            Object perfOrgId = perfOrgs.get(String.valueOf(relation.getLong("adminorg.id")));
            if (perfOrgId == null) {
                // Reached when the cache has no entry for this admin org, for example after the
                // wizard that filled it has closed.
                perfOrgId = strategyService.getPerfOrgId(relation.getLong("adminorg.id"));
            }
            // With no perf org id, both pmdorg and org stay null.
            DynamicObject perfOrg = perfOrgId == null ? null : new HRBaseServiceHelper("bos_org").loadSingle(perfOrgId);
            DynamicObject file = helper.generateEmptyDynamicObject();
            long id = HRBaseServiceHelper.newId();
            file.set("id", id);
            file.set("boid", id);
            file.set("person", relation.get("person"));
            file.set("employee", relation.get("employee"));
            // The depemp comes from the index-paired list, not from the relation's own depemp
            // field.
            file.set("depemp", depemps.get(depempIds.get(i)));
            file.set("adminorg", relation.get("adminorg"));
            file.set("affiliateadminorg", relation.get("adminorg"));
            file.set("isescrow", Boolean.FALSE);
            file.set("pmdorg", perfOrg);
            file.set("org", perfOrg);
            file.set("position", relation.get("position"));
            file.set("postype", relation.get("postype"));
            file.set("company", relation.get("company"));
            file.set("job", relation.get("job"));
            // Name and bill number copy the person's name and number, so person E1 gets billno E1.
            file.set("name", relation.getString("person.name"));
            file.set("billno", relation.getString("person.number"));
            file.set("startdate", relation.get("startdate"));
            file.set("bsed", relation.get("startdate"));
            // empposrel holds the relation's id, while the entry row below holds its boid.
            file.set("empposrel", relation.getLong("id"));
            // Exactly one entry row is added, and it is marked primary.
            DynamicObject entry = file.getDynamicObjectCollection("empentryentity").addNew();
            entry.set("isprimary", Boolean.TRUE);
            entry.set("empposorgrel", relation.get("boid"));
            // The preset person group and assessment policy a new file starts with.
            file.set("pmdperson", PerffilePageConstants.DEFULTE_PMDPERSON);
            file.getDynamicObjectCollection("policyentryentity").addNew().set("policy", PerffilePageConstants.DEFULTE_POLICY);
            // Created in effect: audited (C), current version, effective data, normal assessment.
            file.set("billstatus", "C");
            file.set("iscurrentversion", "1");
            file.set("datastatus", "1");
            file.set("archivesstatus", "1");
            files[i] = file;
        }
        // One save writes all the files, so an exception earlier in the loop leaves none written.
        helper.save(files);
    }

    private static Map<Long, DynamicObject> byId(DynamicObject[] records) {
        // Ids come from a query by id, so toMap meets no duplicate key; an empty result gives an
        // empty map.
        return Arrays.stream(records).collect(Collectors.toMap(r -> r.getLong("id"), Function.identity()));
    }
}
