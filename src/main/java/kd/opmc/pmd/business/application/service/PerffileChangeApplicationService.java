package kd.opmc.pmd.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads personnel-change tasks (pmd_perffilechange) and the performance file a task works on.
 */
public class PerffileChangeApplicationService {

    public DynamicObject loadSingle(Long id) {
        return new HRBaseServiceHelper("pmd_perffilechange").loadSingle(id);
    }

    /**
     * The depemp's current file in the given performance org, or null; like the plugins' own
     * checks, a current file counts unless it is invalid (billstatus D).
     */
    public DynamicObject queryCurrentPerffileByDepempId(long depempId, long orgId) {
        return new HRBaseServiceHelper("pmd_perffile").queryOne("id,pmdperson,isescrow,archivesstatus,policyentryentity.policy",
                new QFilter[]{
                        new QFilter("depemp.id", "=", depempId),
                        new QFilter("pmdorg.id", "=", orgId),
                        new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("billstatus", "!=", "D")
                });
    }
}
