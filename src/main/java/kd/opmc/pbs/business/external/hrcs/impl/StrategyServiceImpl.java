package kd.opmc.pbs.business.external.hrcs.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.external.hrcs.IStrategyService;

/**
 * Reads the strategy records of the store: hrcs_perforgstrategy, one per admin org: adminorg (the
 * admin org, a record or its id), perforg (the performance org governing it, a record or its id).
 */
public class StrategyServiceImpl implements IStrategyService {

    @Override
    public Long getPerfOrgId(long adminOrgId) {
        DynamicObject strategy = new HRBaseServiceHelper("hrcs_perforgstrategy").queryOne("adminorg,perforg",
                new QFilter[]{new QFilter("adminorg.id", "=", adminOrgId)});
        return strategy == null ? null : strategy.getLong("perforg.id");
    }
}
