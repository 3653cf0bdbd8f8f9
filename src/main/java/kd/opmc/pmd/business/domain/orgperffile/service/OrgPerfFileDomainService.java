/*
 * Builds one new pmd_orgperffile per collection row, copying adminorg, org and assessstatus as
 * they are.
 */
package kd.opmc.pmd.business.domain.orgperffile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Writes organization performance files (pmd_orgperffile).
 */
public class OrgPerfFileDomainService {

    /**
     * Saves one file per row, with the row's adminorg, org and assessstatus.
     */
    public void batchSaveOrgPerfFile(DynamicObjectCollection rows) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("pmd_orgperffile");
        DynamicObject[] files = rows.stream().map(row -> {
            DynamicObject file = helper.generateEmptyDynamicObject();
            file.set("adminorg", row.get("adminorg"));
            file.set("org", row.get("org"));
            file.set("assessstatus", row.get("assessstatus"));
            return file;
        }).toArray(DynamicObject[]::new);
        // All records are built first and then stored with a single save call; an empty collection
        // gives an empty array.
        helper.save(files);
    }
}
