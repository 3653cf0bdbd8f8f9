/*
 * After data is bound, embeds the pmd_orgheadinfo form read-only in the orginfoap container for
 * the file's administrative organization.
 */
package kd.opmc.pmd.formplugin.web.orgperffile;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class OrgPerfFileDetailEditPlugin extends HRDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject adminOrg = (DynamicObject) getModel().getValue("adminorg");
        // With no adminorg value the method returns before anything is embedded.
        if (ObjectUtils.isEmpty(adminOrg)) {
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setTargetKey("orginfoap");
        formShowParameter.setFormId("pmd_orgheadinfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The embedded form receives the organization's boid, read as a string, as
        // currentObjectPKId, not the row's own id.
        formShowParameter.setCustomParam("currentObjectPKId", adminOrg.getString("boid"));
        formShowParameter.setStatus(OperationStatus.VIEW);
        getView().showForm(formShowParameter);
    }
}
