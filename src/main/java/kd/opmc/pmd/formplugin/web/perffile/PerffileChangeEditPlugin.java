/*
 * Sets up the edit form of a personnel-file change task according to its chgmode: "0" prepares a
 * new file, and "2" prepares one of the leave-type changes, chosen by detailtype as
 * work-experience revision, withdrawn resignation or ordinary leave. beforeBindData picks the
 * branch and runs the matching init method. That method fills defaults from the depemp object and
 * from the current file returned by PerffileChangeApplicationService. The branch then sets which
 * fields are visible, required or enabled, shows configured tips, and clears the dirty flag.
 * propertyChanged keeps ismanaged in step with affiliateorga, beforeF7Select narrows the empgroup
 * picker, and afterDoOperation closes or refreshes the parent pages after a successful addsave or
 * leavesave.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.business.tips.ShowConfigTipsUtils;
import kd.opmc.pmd.business.application.service.PerffileChangeApplicationService;
import kd.opmc.pmd.business.domain.perffile.enums.PersonnelChangeTypeEnum;
import kd.opmc.pmd.common.constants.PerffilePageConstants;

/**
 * @desc: 档案新增,档案失效单据单编辑插件类
 */
public class PerffileChangeEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Operate key of the leave-side save; together with ADD_SAVE it is the only operation that
     * afterDoOperation follows up. The same string is also a control key hidden in the add branch
     * of beforeBindData.
     */
    private static final String LEAVE_SAVE = "leavesave";

    private static final String ADD_SAVE = "addsave";

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        // Every form opened through this plugin is forced to modal except
        // pmd_perffilechangedetail, which keeps the show type its opener set, such as the new main
        // tab set by the list.
        super.preOpenForm(evt);
        String formId = evt.getFormShowParameter().getFormId();
        if (!"pmd_perffilechangedetail".equals(formId)) {
            // 设置为模态页面
            evt.getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here makes beforeF7Select run for the empgroup picker; no other control gets
        // this listener.
        BasedataEdit pmdPerson = this.getView().getControl("empgroup");
        pmdPerson.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Only "0" and "2" have branches; any other chgmode still gets the three hidden fields
        // below and the dirty-flag reset.
        String value = (String) this.getModel().getValue("chgmode");
        // 隐藏公司，职务职位，岗位类型
        this.getView().setVisible(Boolean.FALSE, "company", "job", "postype");
        if ("0".equals(value)) {
            // If depempa is empty this returns before setting defaults or the title, but the
            // visibility, required flags and tips below are still applied.
            initAddChangeInfo();
            // 隐藏字段
            this.getView().setVisible(false, "depempb", "perforgb",
                    "affiliateorgb", "bsled", "leavesave");
            FieldEdit perfOrga = this.getControl("perforga");
            perfOrga.setMustInput(true);
            FieldEdit bsed = this.getControl("bsed");
            bsed.setMustInput(true);
            FieldEdit affiliateOrgA = this.getControl("affiliateorga");
            affiliateOrgA.setMustInput(true);
            showAddPageTips();
        } else if ("2".equals(value)) {
            // detailtype is read only in mode "2" and selects one of three setups.
            String detailType = this.getModel().getDataEntity().getString("detailtype");
            if (PersonnelChangeTypeEnum.REVISE_WORK_EXPERIENCE.getDetailType().equals(detailType)) {
                initReviseWorkExperienceChange();
                // The return skips the shared leave-side hides, read-only flags, required flags,
                // tips and the final dirty reset; initReviseWorkExperienceChange applies its own
                // versions and clears the dirty flag itself.
                return;
            } else if (PersonnelChangeTypeEnum.WITHDRAW_QUIT.getDetailType().equals(detailType)) {
                initWithdrawQuit();
            } else {
                initLeaveChangeInfo();
            }
            // 隐藏数据项
            this.getView().setVisible(false, "depempa", "perforga",
                    "affiliateorga", "bsed", "btnsave");
            // 只读字段
            this.getView().setEnable(false, "org", "empgroup", "affiliateorgb",
                    "assesspolicy");
            // Required flags go on the leave-side ("b") fields that stay visible in this mode.
            FieldEdit perfOrgb = this.getControl("perforgb");
            perfOrgb.setMustInput(true);
            FieldEdit bsled = this.getControl("bsled");
            bsled.setMustInput(true);
            FieldEdit affiliateOrgB = this.getControl("affiliateorgb");
            affiliateOrgB.setMustInput(true);
            showCancelPageTips();
        }
        // The defaults written with setValue mark the model as changed; resetting here stops
        // closing an untouched form from asking about unsaved changes.
        getModel().setDataChanged(false);
    }

    /**
     * Shows the tips configured for form pmd_perffilechange on the leave-side controls.
     */
    private void showCancelPageTips() {
        // 任职经历的移交组织
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "perforgb",
                "pmd_perffilechange");
        // 档案管理人
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "empgroup",
                "pmd_perffilechange");
        // 档案所属组织
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "affiliateorgb",
                "pmd_perffilechange");
        // 考核政策
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "assesspolicy",
                "pmd_perffilechange");
        // 不考核生效日期
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "bsled",
                "pmd_perffilechange");
        // The ismanaged tip is shown in both modes.
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "ismanaged",
                "pmd_perffilechange");
    }

    // 新增档案
    private void showAddPageTips() {
        // 当前岗位档案组织
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "perforga",
                "pmd_perffilechange");
        // 档案管理人
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "empgroup",
                "pmd_perffilechange");
        // 档案所属组织
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "affiliateorga",
                "pmd_perffilechange");
        // 考核政策
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "assesspolicy",
                "pmd_perffilechange");
        // 考核生效日期
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "bsed",
                "pmd_perffilechange");
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "ismanaged",
                "pmd_perffilechange");
    }

    // 新增
    private void initAddChangeInfo() {
        //按当前工号带出职位(position) 行政组织(adminorg)
        DynamicObject depempaObj = this.getModel().getDataEntity().getDynamicObject("depempa");
        // With no current employment selected, nothing is prefilled and the buttons hidden below
        // stay visible.
        if (depempaObj == null) {
            return;
        }
        // The same title resource is set by all four init methods.
        String title = ResManager.loadKDString("档案变动确认", "PerffileChangeEditPlugin_0", "opmc-pmd-formplugin");
        this.getView().setFormTitle(ResManager.getLocaleString(title, "PerffileChangeEditPlugin_2", "opmc-pmd-formplugin"));
        // 设置默认值
        this.getModel().setValue("position", depempaObj.get("position"));
        // Manager and policy defaults come from PerffilePageConstants, not from the employment
        // record.
        this.getModel().setValue("empgroup", PerffilePageConstants.DEFULTE_PMDPERSON);
        this.getModel().setValue("assesspolicy", PerffilePageConstants.DEFULTE_POLICY);
        this.getModel().setValue("adminorg", depempaObj.get("adminorg"));
        // A new file always starts with status "1"; the revise and leave paths copy archivesstatus
        // from the existing file instead.
        this.getModel().setValue("archivestatus", "1");
        // 新增变动页面不显示档案变动按钮和档案取消按钮
        this.getView().setVisible(Boolean.FALSE, "changeperffile");
        this.getView().setVisible(Boolean.FALSE, "cancelarchives");
    }

    // 撤销离职
    private void initWithdrawQuit() {
        DynamicObject depempbObj = this.getModel().getDataEntity().getDynamicObject("depempb");
        // The current file is looked up by the depempb id together with the form's org id; when
        // none is found, the method returns before setting any defaults or hiding any buttons.
        DynamicObject leavePerffile = new PerffileChangeApplicationService().queryCurrentPerffileByDepempId(depempbObj.getLong("id"),
                getModel().getDataEntity().getLong("org.id"));
        if (HRObjectUtils.isEmpty(leavePerffile)) {
            return;
        }
        String title = ResManager.loadKDString("档案变动确认", "PerffileChangeEditPlugin_0", "opmc-pmd-formplugin");
        this.getView().setFormTitle(ResManager.getLocaleString(title, "PerffileChangeEditPlugin_2", "opmc-pmd-formplugin"));
        // 设置默认值
        this.getModel().setValue("position", depempbObj.get("position"));
        this.getModel().setValue("adminorg", depempbObj.get("adminorg"));//行政组织
        this.getModel().setValue("empgroup", leavePerffile.get("pmdperson"));
        this.getModel().setValue("ismanaged", leavePerffile.get("isescrow"));
        // The policy is taken from the first row of the file's policyentryentity; a file without
        // policy rows leaves assesspolicy as it was.
        DynamicObjectCollection policyEntry = leavePerffile.getDynamicObjectCollection("policyentryentity");
        if (!policyEntry.isEmpty()) {
            this.getModel().setValue("assesspolicy", policyEntry.get(0).get("policy"));
        }
        this.getModel().setValue("archivestatus", "1");
        // 撤销离职页面不显示新增档案按钮和取消档案按钮
        this.getView().setVisible(Boolean.FALSE, "newperffile");
        this.getView().setVisible(Boolean.FALSE, "cancelarchives");
        //不可变移交组织
        this.getView().setEnable(Boolean.FALSE, "perforgb");
    }

    // 任职经历调整
    private void initReviseWorkExperienceChange() {
        DynamicObject depempbObj = this.getModel().getDataEntity().getDynamicObject("depempb");
        // Same lookup as initWithdrawQuit; with no current file, the hides below are not applied,
        // and beforeBindData still returns without its own dirty reset.
        DynamicObject leavePerffile = new PerffileChangeApplicationService().queryCurrentPerffileByDepempId(depempbObj.getLong("id"),
                getModel().getDataEntity().getLong("org.id"));
        if (HRObjectUtils.isEmpty(leavePerffile)) {
            return;
        }
        String title = ResManager.loadKDString("档案变动确认", "PerffileChangeEditPlugin_0", "opmc-pmd-formplugin");
        this.getView().setFormTitle(ResManager.getLocaleString(title, "PerffileChangeEditPlugin_2", "opmc-pmd-formplugin"));
        // 设置默认值
        this.getModel().setValue("position", depempbObj.get("position"));
        this.getModel().setValue("adminorg", depempbObj.get("adminorg"));//行政组织
        this.getModel().setValue("empgroup", leavePerffile.get("pmdperson"));
        this.getModel().setValue("ismanaged", leavePerffile.get("isescrow"));
        DynamicObjectCollection policyEntry = leavePerffile.getDynamicObjectCollection("policyentryentity");
        if (!policyEntry.isEmpty()) {
            this.getModel().setValue("assesspolicy", policyEntry.get(0).get("policy"));
        }
        // 采用原来值
        this.getModel().setValue("archivestatus", leavePerffile.getString("archivesstatus"));
        //隐藏任职经历的内容
        this.getView().setVisible(Boolean.FALSE, "fieldsetpanelap1");
        this.getView().setVisible(Boolean.FALSE, "ismanaged");
        // 隐藏新增任务按钮
        this.getView().setVisible(Boolean.FALSE, "newperffile");
        // 隐藏自动创建取消档案,隐藏不考核生效日期,隐藏当前组织和移交组织
        this.getView().setVisible(Boolean.FALSE, "cancelarchives", "bsled",
                "affiliateorga", "affiliateorgb", "perforga",
                "perforgb");
        //不可变移交组织
        this.getView().setEnable(Boolean.FALSE, "perforgb");

        // 隐藏字段
        this.getView().setVisible(false, "depempa", "perforga",
                "affiliateorga", "bsed", "btnsave");
        // 只读字段
        this.getView().setEnable(false, "org", "empgroup", "affiliateorgb",
                "assesspolicy");

        // 显示公司，职务职位，岗位类型
        this.getView().setVisible(Boolean.TRUE, "company", "job", "postype");
        // 禁止编辑
        this.getView().setEnable(Boolean.FALSE, "company", "job", "postype");
        // Needed here because the caller returns before its own setDataChanged(false).
        getModel().setDataChanged(false);
    }

    // 离职变动
    private void initLeaveChangeInfo() {
        //按离职工号带出职位(position) 行政组织(adminorg)
        DynamicObject depempbObj = this.getModel().getDataEntity().getDynamicObject("depempb");
        if (depempbObj == null) {
            return;
        }
        // If the employee has no current file in this org, nothing is prefilled and all buttons
        // stay visible.
        DynamicObject leavePerffile = new PerffileChangeApplicationService().queryCurrentPerffileByDepempId(depempbObj.getLong("id"),
                getModel().getDataEntity().getLong("org.id"));
        if (HRObjectUtils.isEmpty(leavePerffile)) {
            return;
        }
        String title = ResManager.loadKDString("档案变动确认", "PerffileChangeEditPlugin_0", "opmc-pmd-formplugin");
        this.getView().setFormTitle(ResManager.getLocaleString(title, "PerffileChangeEditPlugin_2", "opmc-pmd-formplugin"));
        // 设置默认值
        this.getModel().setValue("position", depempbObj.get("position"));
        this.getModel().setValue("adminorg", depempbObj.get("adminorg"));//行政组织
        this.getModel().setValue("empgroup", leavePerffile.get("pmdperson"));
        this.getModel().setValue("ismanaged", leavePerffile.get("isescrow"));
        // As on the other two leave paths, an empty entry collection leaves assesspolicy as it was;
        // here an empty first row does too.
        DynamicObjectCollection assessPolicyEntry = leavePerffile.getDynamicObjectCollection("policyentryentity");
        if (assessPolicyEntry != null && !assessPolicyEntry.isEmpty()) {
            DynamicObject assessPolicyObj = assessPolicyEntry.get(0);
            if (!HRObjectUtils.isEmpty(assessPolicyObj)) {
                this.getModel().setValue("assesspolicy", assessPolicyObj.get("policy"));
            }
        }

        this.getModel().setValue("archivestatus", leavePerffile.get("archivesstatus"));
        // 隐藏新增任务按钮
        this.getView().setVisible(Boolean.FALSE, "newperffile");
        // Ordinary leave also hides normalarchives, which the withdraw path leaves visible.
        this.getView().setVisible(Boolean.FALSE, "normalarchives");
        //不可变移交组织
        this.getView().setEnable(Boolean.FALSE, "perforgb");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only the first row of the change set is read; changes to other properties and clearing
        // affiliateorga are ignored.
        String key = args.getProperty().getName();
        Object newValue = args.getChangeSet()[0].getNewValue();
        // 档案所属组织与任职行政组织不一致时,则设置为托管
        if (!HRObjectUtils.isEmpty(newValue) && "affiliateorga".equals(key)) {
            Long changeId = ((DynamicObject) newValue).getLong("id");
            // Compares org ids as Long values, for example a new org id 100 against admin org id
            // 100 sets ismanaged to false, and 200 against 100 sets it to true.
            Long adminOrgId = this.getModel().getDataEntity().getDynamicObject("empposrela")
                    .getDynamicObject("adminorg").getLong("id");
            this.getModel().setValue("ismanaged", !changeId.equals(adminOrgId));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        // Any other operation, or a failed save, leaves the pages unchanged.
        boolean saveOp = ADD_SAVE.equals(key) || LEAVE_SAVE.equals(key);
        if (saveOp && args.getOperationResult().isSuccess()) {
            // 提交完直接刷新数据和关闭
            getModel().setDataChanged(false);
            IFormView parentView = getView().getParentView();
            String entityId = parentView.getEntityId();
            // When the parent is the detail page, the detail is closed and its own parent (the
            // task list) is refreshed; sendFormAction pushes the queued actions of that view to
            // the client.
            if ("pmd_perffilechangedetail".equals(entityId)) {
                // 任职经历调整单据刷新
                getView().getParentView().close();
                getView().sendFormAction(getView().getParentView());
                // 打开父页面刷新当前待处理页面
                if (getView().getParentView().getParentView() != null) {
                    getView().getParentView().getParentView().invokeOperation("refresh");
                    getView().sendFormAction(getView().getParentView().getParentView());
                }
            } else {
                // 待处理页面刷新
                getView().getParentView().invokeOperation("refresh");
                getView().sendFormAction(getView().getParentView());
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = ((Control) beforeF7SelectEvent.getSource()).getKey();
        if (HRStringUtils.equals("empgroup", fieldKey)){
            // Only the empgroup picker gets this filter on bussinessfield.id; other F7 fields open
            // unfiltered.
            QFilter idFilter = new QFilter("bussinessfield.id", "=", 105010L);
            beforeF7SelectEvent.getCustomQFilters().add(idFilter);
        }
    }

}
