/*
 * Edit form for revising the archive status of one performance file. After binding, it loads the
 * file whose id arrives in the "perffileId" custom parameter. It copies that file's id, person,
 * employee and current status into the model, proposes the opposite status and hides the button
 * that does not apply. After an operation it turns validation errors and success results into
 * notifications on the parent view and adds the PBSCertCommonHelper tip when the new status is
 * "1". On "savemofify" it refreshes the parent list.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.business.license.PBSCertCommonHelper;

public class PerffileModifyEditPlugin extends HRDataBaseEdit {

  private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pmd_perffile");

  private static final String APP_ID = "24E/XB8SQUZU";

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    // The id is read as a Long and must be passed by the opener under this key.
    Long perffileId = (Long) this.getView().getFormShowParameter().getCustomParam("perffileId");
    DynamicObject perffile = HELPER.loadSingle(perffileId);
    initPerffileInfo(perffile);
  }

  private void initPerffileInfo(DynamicObject perffile) {
    this.getView().setFormTitle(ResManager.getLocaleString(ResManager.loadKDString("修订考核状态","PerffileModifyEditPlugin_0", "opmc-pmd-formplugin"),
            "PerffileModifyEditPlugin_0", "opmc-pmd-formplugin"));
    // Reference fields are copied by id, so the loaded file must have person and employee set;
    // getLong is called on them directly.
    this.getModel().setValue("pmdfile", perffile.getLong("id"));
    String archivesstatus = perffile.getString("archivesstatus");
    this.getModel().setValue("oldarchivesstatus", archivesstatus);
    this.getModel().setValue("person", perffile.getDynamicObject("person").getLong("id"));
    this.getModel().setValue("employee", perffile.getDynamicObject("employee").getLong("id"));

    // Status "1" proposes 2 and hides "normalarchives". Any other value, including null, proposes
    // 1 and hides "cancelarchives"; for example, a file at "3" gets new status 1.
    if("1".equals(archivesstatus)){
      this.getView().setVisible(false, "normalarchives");
      this.getModel().setValue("newarchivesstatus",2);
    }else{
      this.getView().setVisible(false, "cancelarchives");
      this.getModel().setValue("newarchivesstatus",1);
    }
  }

  @Override
  public void beforeClosed(BeforeClosedEvent e) {
    super.beforeClosed(e);
    // Clearing the flag keeps closing from treating the prefilled values as unsaved edits.
    this.getView().getModel().setDataChanged(false);
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    String key = args.getOperateKey();
    OperationResult operationResult = args.getOperationResult();
    ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
    if (!validateResultCollection.isSuccess()) {
      // Only the first error entry of the first failed validation is reported; later errors are
      // not shown.
      OperateErrorInfo operateErrorInfo =
              validateResultCollection.getValidateErrors().get(0).getAllErrorInfo().get(0);
      String message = operateErrorInfo.getMessage();
      if (HRStringUtils.isNotEmpty(message)) {
        operationResult.setShowMessage(false);
        // Level value 0 swaps the raw message for a generic localized failure text shown as an
        // error, and other levels show the raw message as a tip. The default message display is
        // turned off only when the message is non-empty.
        if (operateErrorInfo.getLevel().getValue() == 0) {
          String preMsg = ResManager.loadKDString("修订失败", "PerffileModifyEditPlugin_1", "opmc-pmd-formplugin");
          this.getView().getParentView().showErrorNotification(preMsg);
        } else {
          this.getView().getParentView().showTipNotification(message);
        }
      }
      String archivesstatus = (String) this.getModel().getValue("newarchivesstatus");
      if (HRStringUtils.equalsIgnoreCase(archivesstatus,"1")){
        PBSCertCommonHelper.showWarningOrErrorTip(APP_ID,
                "pmd_perffile", this.getView());
      }
    } else{
      String message = operationResult.getMessage();
      // A success message carrying the "filecertwarn" marker is replaced by a localized success
      // notification on the parent view.
      if (HRStringUtils.isNotEmpty(message) && message.contains("filecertwarn")) {
        message.replace("filecertwarn","");
        operationResult.setShowMessage(false);
        String preMsg = ResManager.loadKDString("修订成功", "PerffileModifyEditPlugin_2", "opmc-pmd-formplugin");
          String archivesstatus = (String) this.getModel().getValue("newarchivesstatus");
          if (HRStringUtils.equalsIgnoreCase(archivesstatus,"1")){
            PBSCertCommonHelper.showWarningOrErrorTip(APP_ID,
                    "pmd_perffile", this.getView());
          }
        this.getView().getParentView().showSuccessNotification(preMsg);
      }
      // Runs on every successful operation, with or without the marker, and targets the parent
      // view.
      String archivesstatus = (String) this.getModel().getValue("newarchivesstatus");
      if (HRStringUtils.equalsIgnoreCase(archivesstatus,"1")){
        PBSCertCommonHelper.showWarningOrErrorTip(APP_ID,
                "pmd_perffile", this.getView().getParentView());
      }
    }
    // Runs after both failure and success, so the parent list refreshes even when the save did not
    // go through. sendFormAction delivers the parent's queued refresh in this response.
    if ("savemofify".equals(key)) {
      this.getView().getParentView().invokeOperation("refresh");
      this.getView().sendFormAction(this.getView().getParentView());
    }
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    FormOperate formOperate = (FormOperate) args.getSource();
    formOperate.getOperateKey();
  }
}
