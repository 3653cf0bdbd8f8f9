/*
 * Drives the list of personnel-file change tasks. Clicking a task number opens its detail page
 * read-only in a new main tab; a leave task is opened only when its employee still has a current
 * file. Toolbar actions are checked in beforeItemClick, which requires exactly one selected row in
 * pending status "1", rejects actions that do not fit the task's chgmode, and for leave tasks
 * requires a current file. A successful cancel refreshes the list, and the sequence and status
 * columns are kept fixed.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.opmc.pmd.business.application.service.PerffileChangeApplicationService;

/**
 * @desc: 档案变动结果单
 */
public class PerffileChangeListPlugin extends HRDataBaseList {

    /**
     * Toolbar item keys; beforeItemClick checks all four, while registerListener passes only the
     * first three to addItemClickListeners.
     */
    private static final String TBL_ADD = "tbladd";

    private static final String TBL_LEAVE = "tblleave";

    private static final String TBL_CANCEL = "tblcancel";

    private static final String TBL_CONFIRM = "confirmchange";


    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Default hyperlink handling is cancelled for every field; only the number field then
        // opens a form.
        args.setCancel(true);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if ("number".equals(fieldName)) {// 点击就查看
            IFormView formView = this.getView();
            if (formView instanceof IListView) {
                IListView listView = (IListView) formView;
                // The focused (clicked) row's key becomes the detail page's primary key, and the
                // change record checked below is loaded from the same row.
                String changeId = listView.getFocusRowPkId().toString();

                DynamicObject perffileChange =
                        new PerffileChangeApplicationService().loadSingle((Long) listView.getFocusRowPkId());
                String chgMode = perffileChange.getString("chgmode");
                // Only leave tasks ("2") need a current file; other modes open without a lookup.
                if ("2".equals(chgMode)) {
                    // 离职变动,需存在当前档案才能查看
                    DynamicObject leavePerffile = new PerffileChangeApplicationService().queryCurrentPerffileByDepempId(perffileChange.getLong("depempb.id"),
                            perffileChange.getLong("org.id"));

                    if (HRObjectUtils.isEmpty(leavePerffile)) {
                        this.getView().showTipNotification(ResManager.loadKDString("任务创建失败，考核对象已失效。","PerffileChangeListPlugin_0", "opmc-pmd-formplugin"));
                        args.setCancel(true);
                        return;
                    }
                }
                BaseShowParameter showParameter = new BaseShowParameter();
                showParameter.setFormId("pmd_perffilechangedetail");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // VIEW status opens the detail read-only.
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setPkId(changeId);

                // 设置前端页面唯一标识，若同一批数据只需打开一个页面编辑，应设置其值保持一致，避免重复打开多个页面
                showParameter
                        .setPageId(this.getView().getPageId() + this.getView().getFormShowParameter().getAppId() + this.getFocusRowPkId());
                this.getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        String[] itemKeys = new String[]{TBL_ADD, TBL_LEAVE, TBL_CANCEL};
        // Adds click listeners for these toolbar items.
        this.addItemClickListeners(itemKeys);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        if (TBL_ADD.equals(key) || TBL_LEAVE.equals(key) || TBL_CANCEL.equals(key) || TBL_CONFIRM.equals(key)) {
            // Exactly one row must be selected: none gives a selection prompt and two or more give
            // the no-batch prompt.
            if (this.getSelectedRows().size() == 0) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "PerffileChangeListPlugin_1", "opmc-pmd-formplugin"));
                evt.setCancel(true);
                return;
            } else if (this.getSelectedRows().size() > 1) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("功能不支持批量操作。", "PerffileChangeListPlugin_2", "opmc-pmd-formplugin"));
                evt.setCancel(true);
                return;
            }
            DynamicObject perffileChange =
                    new PerffileChangeApplicationService().loadSingle((Long) this.getSelectedRows().getPrimaryKeyValues()[0]);
            // 非待处理状态
            if (!"1".equals(perffileChange.getString("processstatus"))) {
                String tip = TBL_CANCEL.equals(key) ?
                        ResManager.loadKDString("仅支持作废“待处理”状态的任务。", "PerffileChangeListPlugin_3",
                                "opmc-pmd-formplugin") :
                        ResManager.loadKDString("仅支持操作“待处理”状态的任务。", "PerffileChangeListPlugin_4",
                                "opmc-pmd-formplugin");
                this.getView().showTipNotification(tip);
                evt.setCancel(true);
                return;
            }
            String chgMode = perffileChange.getString("chgmode");

            // 离职变动不能创建档案
            if (TBL_ADD.equals(key) && "2".equals(chgMode)) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("该任务不支持创建档案。", "PerffileChangeListPlugin_5",
                                "opmc-pmd-formplugin"));
                evt.setCancel(true);
                return;
            }

            if (TBL_LEAVE.equals(key)) {
                // 新增变动不能失效档案
                if ("0".equals(chgMode)) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("该任务不支持失效档案。", "PerffileChangeListPlugin_6",
                                    "opmc-pmd-formplugin"));
                    evt.setCancel(true);
                    return;
                }
                // 离职失效时判断人员档案是否有当前档案
                DynamicObject leavePerffile = new PerffileChangeApplicationService().queryCurrentPerffileByDepempId(perffileChange.getLong("depempb.id"),
                        perffileChange.getLong("org.id"));
                // 如果是离职类变动,档案没有当前档案不允许失效档案
                if (HRObjectUtils.isEmpty(leavePerffile)) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("任务创建失败，考核对象已失效。", "PerffileChangeListPlugin_0",
                                    "opmc-pmd-formplugin"));
                    evt.setCancel(true);
                }
            }

            // Confirming a leave task needs the same current-file check; confirming other modes is
            // not checked further.
            if (TBL_CONFIRM.equals(key) && "2".equals(chgMode)) {
                // 判断离职工号还有没有当前档案,没有就不让下一步操作
                DynamicObject leavePerffile = new PerffileChangeApplicationService().queryCurrentPerffileByDepempId(perffileChange.getLong("depempb.id"),
                        perffileChange.getLong("org.id"));
                // 如果是离职类变动,档案没有当前档案不允许失效档案
                if (HRObjectUtils.isEmpty(leavePerffile)) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("任务创建失败，考核对象已失效。", "PerffileChangeListPlugin_0",
                                    "opmc-pmd-formplugin"));
                    evt.setCancel(true);
                }
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String key = afterDoOperationEventArgs.getOperateKey();
        // Only a successful cancel triggers a refresh, so the changed status shows in the list.
        if ("cancel".equals(key) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<String> fixedColumnList = Arrays.asList("fseq", "processstatus");
        // Both columns are pinned so they stay in view while the list scrolls sideways.
        fixedColumnList.forEach(column -> args.getListColumn(column).setFixed(true));
    }
}
