package kd.opmc.pmd.business.domain.perffile.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads the current employment relations (hrpi_empposorgrel) that a batch add works on.
 */
public class PerffileBatchDomainService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empposorgrel");

    public int queryEmpPosorgrelCount(List<QFilter> filters) {
        return helper.count(currentVersion(filters));
    }

    public DynamicObject[] getEmpPosorgrel(List<QFilter> filters) {
        return helper.query("id,depemp,person,adminorg,company,position,isprimary", currentVersion(filters));
    }

    /** The caller's filters plus iscurrentversion = "1"; the caller's list is left as it was. */
    private QFilter[] currentVersion(List<QFilter> filters) {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(new QFilter("iscurrentversion", "=", "1"));
        return all.toArray(new QFilter[0]);
    }
}
