/*
 * Opens the single-add dialog (pmd_orgperffile_dlg) or the batch-add dialog
 * (pmd_orgperffile_batchnew) as a modal form, and refreshes the list once either dialog closes.
 */
package kd.opmc.pmd.formplugin.web.orgperffile;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class OrgPerfFileListPlugin extends HRDataBaseList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Both branches run only after the superclass has finished its own handling of the
        // operation.
        if (HRStringUtils.equals("addnew", operateKey)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("pmd_orgperffile_dlg");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The callback action id equals the operate key, which is how closedCallBack
            // recognizes the two dialogs.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "addnew"));
            getView().showForm(formShowParameter);
        } else if (HRStringUtils.equals("batchaddnew", operateKey)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("pmd_orgperffile_batchnew");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "batchaddnew"));
            getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // The refresh runs on any close of either dialog. No return data is checked, so closing
        // without saving also reloads the list.
        if(HRStringUtils.equals(actionId, "addnew") || HRStringUtils.equals(actionId, "batchaddnew")) {
            getView().invokeOperation("refresh");
        }
    }
}
