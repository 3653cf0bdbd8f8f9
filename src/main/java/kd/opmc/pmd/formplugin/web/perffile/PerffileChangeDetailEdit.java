/*
 * Extends PerffileChangeEditPlugin for the personnel-change detail form. Before data binds, it
 * hides toolbar buttons based on processstatus and chgmode. It intercepts addperffile and
 * delperffile: instead of running them, it cancels them and opens a pmd_perffilechange modal on
 * the current record. After cancel or refresh it returns the view to read-only, and after a
 * successful cancel it also runs refresh.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.opmc.pmd.business.domain.perffile.enums.PersonnelChangeTypeEnum;

/**
 * @description 绩效档案变动编辑插件类
 */
public class PerffileChangeDetailEdit extends PerffileChangeEditPlugin {

    @Override
    public void beforeBindData(EventObject evt) {
        // The parent binding runs first; button visibility is then set from the loaded data
        // entity.
        super.beforeBindData(evt);
        handleTabVisible();
    }

    /**
     * @Description 处理页签显隐
     **/
    private void handleTabVisible() {
        DynamicObject dataEntity = getModel().getDataEntity();
        String proStatus = dataEntity.getString("processstatus");
        String chgMode = dataEntity.getString("chgmode");

        // Hiding adds up: processstatus "2" or "3" hides all three buttons, and chgmode can hide
        // more. chgmode "2" hides tbladd, "0" hides tblleave, and any other mode hides neither.
        if ("2".equals(proStatus) || "3".equals(proStatus)) {
            getView().setVisible(false, "tbladd", "tblleave", "tblcancel");
        }
        if ("2".equals(chgMode)) {
            getView().setVisible(false, "tbladd");
        } else if ("0".equals(chgMode)) {
            getView().setVisible(false, "tblleave");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("addperffile".equals(operateKey)) {
            // The current detail's key becomes the modal's pkId, opened in ADDNEW status.
            Object pkValue = getModel().getDataEntity().getPkValue();
            //生成绩效档案
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId("pmd_perffilechange");
            //"确认创建绩效档案"
            showParameter.setCaption(ResManager.getLocaleString(ResManager.loadKDString("确认创建绩效档案", "PerffileChangeDetailEdit_0", "opmc-pmd-formplugin"),"PerffileChangeDetailEdit_1", "opmc-pmd-formplugin").getLocaleValue());
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setStatus(OperationStatus.ADDNEW);
            showParameter.setPkId(pkValue);
            this.getView().showForm(showParameter);
            // Cancelling stops the addperffile operation itself from running, so the modal is the
            // only effect.
            args.setCancel(true);
        } else if ("delperffile".equals(operateKey)) {
            Object pkValue = getModel().getDataEntity().getPkValue();
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId("pmd_perffilechange");
            String detailType = getModel().getDataEntity().getString("detailtype");
            // A detailtype matching REVISE_WORK_EXPERIENCE gets the change caption; every other
            // type gets the invalidate caption.
            if (PersonnelChangeTypeEnum.REVISE_WORK_EXPERIENCE.getDetailType().equals(detailType)) {
                //确认变动档案
                showParameter.setCaption(ResManager.getLocaleString(ResManager.loadKDString("确认变动档案", "PerffileChangeDetailEdit_2", "opmc-pmd-formplugin"),"PerffileChangeDetailEdit_3", "opmc-pmd-formplugin").getLocaleValue());
            } else {
                //确认失效档案
                showParameter.setCaption(ResManager.getLocaleString(ResManager.loadKDString("确认失效档案", "PerffileChangeDetailEdit_4", "opmc-pmd-formplugin"),"PerffileChangeDetailEdit_5", "opmc-pmd-formplugin").getLocaleValue());
            }
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setStatus(OperationStatus.ADDNEW);
            showParameter.setPkId(pkValue);
            this.getView().showForm(showParameter);
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        // Cancel or refresh returns the view to VIEW status and redraws it.
        if ("cancel".equals(key) || "refresh".equals(key)) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().updateView();
        }
        // After a successful cancel, refresh re-enters this handler under the "refresh" key, which
        // only sets VIEW again, so no loop occurs.
        if ("cancel".equals(key) && args.getOperationResult().isSuccess()) {
            // 触发刷新,刷新所有分录
            this.getView().invokeOperation("refresh");
        }
    }
}
