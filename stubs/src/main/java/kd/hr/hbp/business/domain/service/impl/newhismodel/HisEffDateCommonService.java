// Stand-in for the host platform: effective dates of history-versioned records.
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HisEffDateCommonService {

    private static final HisEffDateCommonService INSTANCE = new HisEffDateCommonService();

    public static HisEffDateCommonService getInstance() {
        return INSTANCE;
    }

    /** The start date (bsed) of the current version (iscurrentversion "1") with this boid; null when none. */
    public Date getCurrentVersionEffStartDate(String entityName, Long boId) {
        QFilter filter = new QFilter("boid", "=", boId);
        filter.and(new QFilter("iscurrentversion", "=", "1"));
        DynamicObject[] versions = new HRBaseServiceHelper(entityName).query("bsed", new QFilter[]{filter});
        return versions.length == 0 ? null : versions[0].getDate("bsed");
    }
}
