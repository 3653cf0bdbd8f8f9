/*
 * Adds organization performance files in bulk. The "batchadd" operation opens the adminorgf7
 * multi-select, and afterF7Select turns each picked organization into a row of entryentity.
 * "batchsave" passes all rows to OrgPerfFileDomainService and closes the form.
 */
package kd.opmc.pmd.formplugin.web.orgperffile;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pmd.business.domain.orgperffile.service.OrgPerfFileDomainService;

public class OrgPerfBatchAddPlugin extends HRDataBaseEdit implements AfterF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering this plugin on the field is what lets afterF7Select receive the field's
        // selection events.
        BasedataEdit adminorgf7 = this.getView().getControl("adminorgf7");
        adminorgf7.addAfterF7SelectListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "batchadd")) {
            BasedataEdit adminorgf7 = getControl("adminorgf7");
            // The field is cleared before click reopens the selector, so each round starts with an
            // empty selection and afterF7Select sees only the newly picked organizations.
            this.getModel().setValue("adminorgf7" ,null);
            adminorgf7.click();
        } else if (HRStringUtils.equals(operateKey, "batchsave")) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // Every row in entryentity is saved in one call, and the view closes right after,
            // whatever the rows contain.
            new OrgPerfFileDomainService().batchSaveOrgPerfFile(entryEntity);
            this.getView().close();
        }
    }

    public void afterF7Select(AfterF7SelectEvent evt) {
        String fieldKey = ((Control)evt.getSource()).getKey();
        if (HRStringUtils.equals(fieldKey, "adminorgf7")) {
            this.getModel().setDataChanged(false);
            DynamicObjectCollection orgDys = this.getModel().getDataEntity().getDynamicObjectCollection("adminorgf7");
            AbstractFormDataModel model = (AbstractFormDataModel)this.getView().getModel();
            TableValueSetter setter = new TableValueSetter();
            model.beginInit();
            setter.addField("adminorg");
            setter.addField("org");
            setter.addField("assessstatus");

            // One new row per selected organization: adminorg takes the id of fbasedataid, org
            // stays null and assessstatus is set to "1". Existing rows are not removed, so
            // selecting the same organization in a later round adds another row for it.
            for (DynamicObject orgDy : orgDys) {
                setter.addRow(new Object[]{orgDy.getDynamicObject("fbasedataid").getLong("id"), null, "1"});
            }

            model.batchCreateNewEntryRow("entryentity", setter);
            model.endInit();
            // The grid is refreshed on the client once, after all rows have been created inside
            // the beginInit/endInit bracket.
            this.getView().updateView("entryentity");
        }
    }
}
