package kd.opmc.pmd.business.application.service.evaluobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads the evaluation results (epa_evalresult) of a performance file.
 */
public class PerfFileEvaluObjectApplicationService {

    /**
     * Results whose perffile holds the file's boid, the same link epa_actevalobj uses.
     */
    public DynamicObject[] queryByPerfBoId(Long boid) {
        return new HRBaseServiceHelper("epa_evalresult").query("id,score,activity",
                new QFilter[]{new QFilter("perffile", "=", boid)});
    }
}
