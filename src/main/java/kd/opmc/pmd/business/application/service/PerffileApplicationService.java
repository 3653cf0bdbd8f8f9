/*
 * Thin pass-through to one shared pmd_perffile helper: query and isExists hand the caller's fields
 * and filters on unchanged, with no current-version or status filter added.
 */
package kd.opmc.pmd.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads personal performance files (pmd_perffile).
 */
public class PerffileApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("pmd_perffile");

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    public boolean isExists(QFilter filter) {
        return helper.isExists(filter);
    }
}
