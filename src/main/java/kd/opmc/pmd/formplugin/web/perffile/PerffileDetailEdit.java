/*
 * Drives the detail form of a personal performance file. After binding it fills the header labels
 * and the direct-superior block, then the title and button visibility, then the evaluation-object
 * and evaluation-result entries, both loaded by the file's boid. Users link employment relations
 * through the multi-select empposorg F7 field: the add operation opens it, beforeF7Select narrows
 * the list, and propertyChanged copies each pick into the employment entry and then clears the
 * field. Deleting rows is split between a confirm dialog in beforeDoOperation and the removal
 * itself in confirmCallBack, while beforeDeleteRow protects the last row and the primary row.
 * After change and audit operations the platform's own message is hidden and short notifications
 * are shown instead.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisEffDateCommonService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.business.external.hrpi.impl.DepempServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.HRPIWorkRoleServiceImpl;
import kd.opmc.pbs.business.license.PBSCertCommonHelper;
import kd.opmc.pbs.business.tips.ShowConfigTipsUtils;
import kd.opmc.pmd.business.application.service.evaluobject.PerfFileEvaluObjectApplicationService;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;

/**
 * @Description 个人绩效档案详情
 *
 */
public class PerffileDetailEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final String PICTUREFIELD = "headsculpture";
    private static final String LABELAPNAME = "labelapname";
    private static final String LABELAPNO = "labelapno";
    private static final String EMPLYEETYPE = "emplyeetype";
    private static final String LABELAPTEST = "labelaptest";
    private static final String LABELAPCOMPANY = "labelapcompany";
    private static final String LABELAPCENTER = "labelapcenter";
    private static final String LABELAPJOB = "labelapjob";
    private static final String LABELAPGROUP = "labelapgroup";
    private static final String LABELAPORG = "labelaporg";
    private static final String IMAGEAP = "imageap";
    private static final String SUPERIORNAME = "superiorname";
    private static final String COLUMNRESIZEMODE = "columnResizeMode";
    private static final String PRESET = "preset";
    /**
     * Operation keys intercepted in beforeDoOperation; both are always cancelled there, so the
     * platform never runs them itself.
     */
    private static final String ADD_EMP = "adddepempperson";
    private static final String DELETE_EMP = "deleteentry";
    private static final String EMPENTRYENTITY = "empentryentity";
    /**
     * Used both as the index of the first validation error and, plus one, as the minimum number of
     * employment rows that must remain.
     */
    private static final int INIT_ZERO = 0;
    private static final String STARTDATE = "startdate";
    /**
     * Application identifier passed to PBSCertCommonHelper when certificate warnings are shown
     * after change and audit.
     */
    private static final String APP_ID = "24E/XB8SQUZU";
    /**
     * Shared query helper on the epa_actevalobj entity; setActivityEntry reads evaluation-object
     * rows through it.
     */
    private static final HRBaseServiceHelper ACTEVALOBJHELPER = new HRBaseServiceHelper("epa_actevalobj");

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 页面上更多直线上级点击事件
        addClickListeners("moredepleader");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is cast to Control, and only the moredepleader key is acted on here;
        // other keys are left to the parent handler.
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(key, "moredepleader")) {
            //更多直线上级点击
            openForm();
        }
    }

    /**
     * 打开 更多直线上级
     */
    private void openForm() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("pmd_moresuper");
        // Both custom parameters are read straight from the page cache; supers holds the JSON list
        // that initDetailHead writes when more than one direct superior was found.
        formShowParameter.setCustomParam("depleader", getPageCache().get("depleader"));
        formShowParameter.setCustomParam("supers", getPageCache().get("supers"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(formShowParameter);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        //跳过生成的历史版本变更提示
        e.getFormShowParameter().setCustomParam("skipHisVersionChangeTips", Boolean.TRUE);
    }

    /**
     * 初始化页面数据
     *
     * @param e - 事件对象
     */
    @Override
    public void afterBindData(EventObject e) {
        // 显示面板/控件配置提示
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "isescrow", "pmd_perffile_detail");
        // Tips for both panels are shown before the parent binding runs; every step after the
        // parent call relies on the bound data entity.
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "advconap", "pmd_perffile_detail");
        super.afterBindData(e);
        // 初始化表头
        initDetailHead();
        // 设置标题名称
        DynamicObject dynamicObject = this.getView().getModel().getDataEntity();
        // The {0} placeholder is filled with the file's name field through the resource loader's
        // format arguments.
        String title = ResManager.loadKDString("个人绩效档案-{0}", "PerffileDetailEdit_0", "opmc-pmd-formplugin", dynamicObject.getString("name"));
        this.getView().setFormTitle(new LocaleString(title));
        // 预设分录列宽
        preSetEntryWidth();
        // 设置按钮显隐
        setButtonVisible();
        // 任职经历设置主考核不可编辑
        setPrimaryCanEdit();
        //设置考核对象单据数据
        setActivityEntry(dynamicObject.getLong("boid"));
        //设置考核结果单据数据
        setResultEntry(dynamicObject.getLong("boid"));
        // 档案生效日期不早于当前版本生效日期
        setStartBsed();
    }

    /**
     * 档案生效日期不早于当前版本生效日期
     */
    private void setStartBsed() {
        Long boId = this.getModel().getDataEntity().getLong("boid");
        // The history-version service returns the effective start of the current version for this
        // entity type and boid; when it returns nothing, the date control keeps no lower bound.
        Date currentStartDate = HisEffDateCommonService.getInstance().getCurrentVersionEffStartDate(
                this.getModel().getDataEntityType().getName(), boId);
        if (!HRObjectUtils.isEmpty(currentStartDate)) {
            DateEdit effectDate = this.getControl("bsed");
            // 档案生效日期最小值为当前版本生效日期
            effectDate.setMinDate(currentStartDate);
        }
    }

    /**
     * 设置按钮显隐
     */
    private void setButtonVisible() {
        // Visibility depends on billstatus A, B or C. The three checks are independent, so a
        // status outside these leaves every toolbar item as it was.
        if ("A".equals(this.getModel().getValue("billstatus"))) {
            this.getView().setVisible(true, "baritemap", "submit", "bar_reflush", "modify");
            this.getView().setVisible(Boolean.FALSE, "audit", "unsubmit");
        }
        // In status B the audit and unsubmit items appear and the editing items are hidden;
        // baritemap is refreshed so the hidden state reaches the client.
        if ("B".equals(this.getModel().getValue("billstatus"))) {
            // 提交
            this.getView().setVisible(Boolean.TRUE, "audit", "unsubmit");
            this.getView().setVisible(Boolean.FALSE, "baritemap", "submit", "modify");
            this.getView().updateView("baritemap");
        }
        // Status C hides every workflow item and shows only insertdata_his.
        if ("C".equals(this.getModel().getValue("billstatus"))) {
            this.getView().setVisible(Boolean.FALSE, "baritemap", "submit", "modify", "audit", "unsubmit");
            //历史版本产生按钮
            this.getView().setVisible(Boolean.TRUE, "insertdata_his");
            this.getView().updateView("baritemap");
        }
    }

    /**
     * 仅有一条任职经历时锁定该行
     */
    private void setPrimaryCanEdit() {
        DynamicObjectCollection empentryentities = this.getModel().getEntryEntity(EMPENTRYENTITY);
        EntryGrid entryGrid = this.getControl(EMPENTRYENTITY);
        // Only row 0 is ever touched. With exactly one row it is locked; with zero or several rows
        // row 0 is unlocked, and other rows keep their lock state.
        if (empentryentities.size() == 1) {
            entryGrid.setRowLock(true, 0);
        } else {
            entryGrid.setRowLock(false, 0);
        }
    }

    /**
     * 预设列宽
     */
    private void preSetEntryWidth() {
        Map<String, Object> styleMap = new HashMap<>();
        // The same presetting style map is pushed to all four entry grids.
        styleMap.put(COLUMNRESIZEMODE, PRESET);
        this.getView().updateControlMetadata(EMPENTRYENTITY, styleMap);
        this.getView().updateControlMetadata("policyentryentity", styleMap);
        //考核对象单据
        this.getView().updateControlMetadata("activityentryentity", styleMap);
        //考核结果单据
        this.getView().updateControlMetadata("resultentryentity", styleMap);
    }

    /**
     * 初始化表头信息
     */
    private void initDetailHead() {
        // Labels are overwritten on every call, but checkHeadText only ever hides, so a label
        // hidden once is not shown again by this code. setEntityAndEmpposInfo calls this method a
        // second time.
        IFormView view = this.getView();
        DynamicObject dynamicObject = this.getView().getModel().getDataEntity();
        // 设置头像
        view.getModel().setValue(PICTUREFIELD, dynamicObject.get("person.headsculpture"));
        // 设置姓名
        labelSetText(LABELAPNAME, dynamicObject.getString("name"));
        //档案编号
        labelSetText(LABELAPNO, dynamicObject.getString("billno"));
        //员工类型
        labelSetText(EMPLYEETYPE, dynamicObject.getString("postype.name"));
        // A label and any icon keys passed with it are hidden when the source value is empty; the
        // group and part-time organisation labels get no such check and show blank instead.
        checkHeadText(dynamicObject.getString("postype.name"), EMPLYEETYPE);

        //用工关系
        labelSetText(LABELAPTEST, dynamicObject.getString("employee.laborrelstatus.name"));
        checkHeadText(dynamicObject.getString("employee.laborrelstatus.name"), LABELAPTEST);
        //任职行政中心
        labelSetText(LABELAPCENTER, dynamicObject.getString("adminorg.name"));
        checkHeadText(dynamicObject.getString("adminorg.name"), LABELAPCENTER, "adminorgicon");
        //任职公司
        labelSetText(LABELAPCOMPANY, dynamicObject.getString("company.name"));
        checkHeadText(dynamicObject.getString("company.name"), LABELAPCOMPANY, "companyicon");
        //任职岗位
        labelSetText(LABELAPJOB, dynamicObject.getString("position.name"));
        checkHeadText(dynamicObject.getString("position.name"), LABELAPJOB, "jobicon");
        //任职行政组织
        labelSetText(LABELAPGROUP, dynamicObject.getString("org.name"));
        //任职兼职行政组织
        labelSetText(LABELAPORG, dynamicObject.getString("affiliateadminorg.name"));
        // 设置上级姓名和头像
        Long depempId = dynamicObject.getLong("depemp.id");
        // The service takes a list, so the single depemp id is wrapped; its result map is keyed by
        // that same id.
        List<Long> depempIds = new ArrayList<>(Collections.singletonList(depempId));
        // 查询直线上级
        Map<Long, List<Map<String, Object>>> resultMap = new HRPIWorkRoleServiceImpl().getDirectSuperiorByDepempId(depempIds);
        // The superior controls start hidden and are shown only when at least one superior comes
        // back, so a repeated call does not keep the block from an earlier call.
        this.getView().setVisible(Boolean.FALSE, "superior", "moredepleader");
        if (!ObjectUtils.isEmpty(resultMap)) {
            List<Map<String, Object>> list = resultMap.get(depempId);
            if (!ObjectUtils.isEmpty(list)) {
                // The first entry of the returned list is the one shown in the header.
                Map<String, Object> superiorMap = list.get(0);
                // 设置上级姓名
                labelSetText(SUPERIORNAME, String.valueOf(superiorMap.get("superior.name")));
                if (!ObjectUtils.isEmpty(superiorMap.get("superior.headsculpture"))) {
                    // 设置上级头像
                    Image image = this.getControl(IMAGEAP);
                    image.setUrl(HRImageUrlUtil.getImageFullUrl(
                            String.valueOf(superiorMap.get("superior.headsculpture"))));
                }
                this.getView().setVisible(Boolean.TRUE, "superior");

                // 多个直线上级时
                if (list.size() > 1) {
                    // Each superior is reduced to name and headsculpture strings, and an empty
                    // name becomes a single space. Example: three superiors give a three-element
                    // JSON array under supers and make moredepleader visible.
                    List<Map<String, String>> superList = new ArrayList<>(16);
                    for (Map<String, Object> map : list) {
                        Map<String, String> superMap = new HashMap<>(16);
                        superMap.put("name", HRObjectUtils.isEmpty(map.get("superior.name"))
                                ? " " : String.valueOf(map.get("superior.name")));
                        superMap.put("headsculpture", String.valueOf(map.get("superior.headsculpture")));
                        superList.add(superMap);
                    }
                    getPageCache().put("supers", SerializationUtils.toJsonString(superList));
                    this.getView().setVisible(Boolean.TRUE, "moredepleader");
                }
            }
        }
    }

    /**
     * 判断文本框是否为空
     */
    private void checkHeadText(String value, String ...name) {
        // An empty value hides every key passed, so one call can hide a label together with its
        // icon.
        if (HRStringUtils.isEmpty(value)) {
            this.getView().setVisible(Boolean.FALSE, name);
        }
    }

    /**
     * @param key 表头字段key
     * @param text 表头字段value
     * @Description 设置档案详情表头参数
     */
    private void labelSetText(String key, String text) {
        IFormView view = this.getView();
        Label label = view.getControl(key);
        // A missing label control is skipped without error, and null text is written as an empty
        // string.
        if (ObjectUtils.isEmpty(label)) {
            return;
        }
        label.setText(text == null ? "" : text);
    }

    /**
     * @param args 事件集合
     * @Description 工具栏各操作点击事件
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operate key selects the branch; keys with no case fall through to the platform
        // unchanged.
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case ADD_EMP:
                // The F7 picker opens instead and the operation is cancelled, because rows are
                // added later, when propertyChanged receives the picked values.
                addEmpPosorgrel();
                args.setCancel(true);
                break;
            case "save":
            case "submit":
            case "modifysave":
                // 设置档案起始时间/结束时间
                getModel().setValue(STARTDATE, getModel().getDataEntity(true).getDate("bsed"));
                // startdate and enddate are copied from bsed and bsled before every save-type
                // operation, so the check below uses the freshly copied start date.
                getModel().setValue("enddate", getModel().getDataEntity(true).getDate("bsled"));
                //对于全职，档案生效日期应大于等于工作经历生效日期；对于兼职，同样也需要判断。
                if(!HRObjectUtils.isEmpty(getModel().getDataEntity().getDynamicObject("depemp"))){
                    // For a file linked to a depemp, the relation's own startdate is fetched. When
                    // dayBefore reports the file start as earlier, an error is shown and the
                    // operation stops. When either date is missing, the check is skipped.
                    Map<String, Object> empOrgrelMap = new DepempServiceImpl().getEmpOrgrel(
                            getModel().getDataEntity().getDynamicObject("depemp").getLong("id"));
                    DynamicObject data = getModel().getDataEntity();
                    if(!ObjectUtils.isEmpty(data.getDate(STARTDATE)) && !ObjectUtils.isEmpty(empOrgrelMap.get(STARTDATE))
                            && HRDateTimeUtils.dayBefore(data.getDate(STARTDATE), (Date) empOrgrelMap.get(STARTDATE))){
                        getView().showErrorNotification(ResManager.loadKDString("“档案生效日期”应晚于“工作经历开始日期”。", "PerffileDetailEdit_1", "opmc-pmd-formplugin"));
                        args.setCancel(true);
                        return;
                    }
                }
                break;
            case DELETE_EMP:
                EntryGrid entryGrid = this.getControl(EMPENTRYENTITY);
                // Only the number of selected rows goes into the message; the rows themselves are
                // read again when the dialog closes.
                int[] selectRows = entryGrid.getSelectRows();
                String message = MessageFormat.format(
                        ResManager.loadKDString("删除选中的{0}条记录后将无法恢复，", "PerffileDetailEdit_2", "opmc-pmd-formplugin")
                        + "\r\n" + ResManager.loadKDString("确定要删除该记录吗？", "PerffileDetailEdit_3", "opmc-pmd-formplugin"),
                        selectRows.length);
                // 确认删除框
                ConfirmCallBackListener closeCallBack = new ConfirmCallBackListener("listoperation", this);
                // The delete operation is always cancelled here; rows are removed only in
                // confirmCallBack under the listoperation callback id.
                this.getView().showConfirm(message, MessageBoxOptions.OKCancel, ConfirmTypes.Default, closeCallBack);
                args.setCancel(true);
                break;
            case "audit":
            case "insertdata_his":
                // 检查是否允许提交/审核档案，license过期验证控制
                boolean isLicenseVerificationTime = PersonCertCommonHelper.isLicenseVerificationTime();
                // When the license check returns true, the license-expiry form opens modally and
                // the audit or history insert is cancelled; otherwise the operation goes ahead
                // untouched.
                if(isLicenseVerificationTime){
                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setFormId("hbss_licexpire");
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    this.getView().showForm(showParameter);
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // Acts only on the listoperation callback answered with Yes, and deletes the rows selected
        // at the moment the dialog closes.
        if ("listoperation".equals(e.getCallBackId()) && e.getResult().equals(MessageBoxResult.Yes)) {
            IEntryOperate entryOperate = this.getView().getModel();
            EntryGrid entryGrid = this.getControl(EMPENTRYENTITY);
            int[] selectRows = entryGrid.getSelectRows();
            // Row indexes come straight from the grid selection and are deleted in one call before
            // the entry view is refreshed.
            entryOperate.deleteEntryRows(EMPENTRYENTITY, selectRows);
            this.getView().updateView(EMPENTRYENTITY);
        }
    }

    /**
     * 后续事件处理
     *
     * @param eventArgs 转化前事件对象
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        // 设置按钮状态
        setButtonVisible();
        // Buttons are reset after every operation, because the operation may have changed
        // billstatus; the branches below add only operation-specific changes, and unsubmit returns
        // the show parameter to edit status.
        String operationKey = eventArgs.getOperateKey();
        if (HRStringUtils.equals(operationKey, "unsubmit")) {
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        } else if (HRStringUtils.equals(operationKey, "confirmchangenoaudit")) {
            // 隐藏历史版本按钮
            this.getView().setVisible(false, "hisversionbtn");
            // 隐藏发起变更提交按钮
            this.getView().setVisible(false, "bar_revise");
            // 隐藏我的卡片
            this.getView().setVisible(false, "advcontoolbarap");
            // 禁用档案状态、档案生效日期
            this.getView().setEnable(false, "archivesstatus", "bsed");
            // 发起变更-保存后，变更成功提示
            buildArchiveTips(eventArgs);
            // After a confirmed change, both evaluation entries are reloaded by boid, and
            // certificate warnings are shown only when archivesstatus is not 2.
            DynamicObject dynamicObject = this.getView().getModel().getDataEntity();
            //设置考核对象单据数据
            setActivityEntry(dynamicObject.getLong("boid"));
            //设置考核结果单据数据
            setResultEntry(dynamicObject.getLong("boid"));
            // 档案状态不为2时
            if (!HRStringUtils.equals(
                    (String) this.getModel().getValue("archivesstatus"), "2")) {
                // 提示档案关联人事证照警告信息
                PBSCertCommonHelper.showWarningOrErrorTip(APP_ID, "pmd_perffile", this.getView());
            }
        } else if (HRStringUtils.equals(operationKey, "refresh")) {
            // 隐藏历史版本按钮
            this.getView().setVisible(false, "hisversionbtn");
        } else if (HRStringUtils.equals(operationKey, "audit")) {
            // 审核档案
            buildAuditTips(eventArgs);
            // 提示档案关联人事证照警告信息
            PBSCertCommonHelper.showWarningOrErrorTip(APP_ID, "pmd_perffile", this.getView());
        }
    }

    /**
     * 生成档案状态变更提示
     *
     * @param eventArgs 事件对象
     */
    private void buildArchiveTips(AfterDoOperationEventArgs eventArgs) {
        // Takes one of two paths depending on archivesstatus. Outside status 2 the platform
        // message is replaced only on a validation failure with text, or on success with the
        // filecertwarn marker. In status 2 any non-empty message is replaced by the success
        // notification.
        if (!HRStringUtils.equals(
                (String) this.getModel().getValue("archivesstatus"), "2")) {
            OperationResult operationResult = eventArgs.getOperationResult();
            if (operationResult == null) {
                return;
            }
            ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
            // Only the first error info of the first validation result is read. Its text is not
            // shown; a generic change-failed notice appears when its level value is 0, and other
            // levels just hide the platform message.
            if (!validateResultCollection.isSuccess()) {
                // 处理错误提示信息：取第一条
                OperateErrorInfo operateErrorInfo = validateResultCollection.getValidateErrors().get(INIT_ZERO).getAllErrorInfo()
                        .get(INIT_ZERO);
                String message = operateErrorInfo.getMessage();
                if (HRStringUtils.isNotEmpty(message)) {
                    operationResult.setShowMessage(false);
                    if (operateErrorInfo.getLevel().getValue() == 0) {
                        String preMsg = ResManager.loadKDString("变更失败", "PerffileDetailEdit_4",
                                "opmc-pmd-formplugin");
                        this.getView().showErrorNotification(preMsg);
                    }
                }
            } else {
                String message = operationResult.getMessage();
                // The filecertwarn marker in a successful result triggers the custom success
                // notice and the extra toolbar button; without the marker the platform message is
                // shown as usual.
                if (HRStringUtils.isNotEmpty(message) && message.contains("filecertwarn")) {
                    ValidateResultCollection validateResult = eventArgs.getOperationResult().getValidateResult();
                    if (validateResult.isSuccess()) {
                        operationResult.setShowMessage(false);
                    }
                    String preMsg = ResManager.loadKDString("变更成功。", "PerffileDetailEdit_5",
                            "opmc-pmd-formplugin");
                    this.getView().showSuccessNotification(preMsg);

                    // 处理控件布局
                    Toolbar toolbar = this.getView().getControl("tbmain");
                    // 工具按钮list
                    List<Map<String, Object>> items = Lists.newArrayListWithExpectedSize(16);
                    // The refresh button is built at runtime with key tblrefreshhis and operation
                    // key refresh, and inserted at position 2 of tbmain; afterDoOperation handles
                    // refresh by hiding hisversionbtn.
                    if (toolbar != null) {
                        // 添加刷新按钮
                        BarItemAp refreshBtn = new BarItemAp();
                        refreshBtn.setKey("tblrefreshhis");
                        refreshBtn.setName(new LocaleString(ResManager.loadKDString("刷新",
                                "PerffileDetailEdit_6", "opmc-pmd-formplugin")));
                        refreshBtn.setOperationKey("refresh");
                        items.add(refreshBtn.createControl());
                        toolbar.insertControls(2, items);
                    }
                }
            }
        } else {
            // In status 2 there is no validation branch: any non-empty message is hidden and
            // replaced by the success notice and the same refresh button.
            OperationResult operationResult = eventArgs.getOperationResult();
            String message = operationResult.getMessage();
            if (HRStringUtils.isNotEmpty(message)) {
                String preMsg = ResManager.loadKDString("变更成功。", "PerffileDetailEdit_5",
                        "opmc-pmd-formplugin");
                operationResult.setShowMessage(false);
                this.getView().showSuccessNotification(preMsg);

                // 处理控件布局
                Toolbar toolbar = this.getView().getControl("tbmain");
                // 工具按钮list
                List<Map<String, Object>> items = Lists.newArrayListWithExpectedSize(16);
                if (toolbar != null) {
                    // 添加刷新按钮
                    BarItemAp refreshBtn = new BarItemAp();
                    refreshBtn.setKey("tblrefreshhis");
                    refreshBtn.setName(
                            new LocaleString(ResManager.loadKDString("刷新", "PerffileDetailEdit_6", "opmc-pmd-formplugin")));
                    refreshBtn.setOperationKey("refresh");
                    items.add(refreshBtn.createControl());
                    toolbar.insertControls(2, items);
                }

            }
        }
    }

    /**
     * 生成审核提示
     *
     * @param eventArgs 事件对象
     */
    private void buildAuditTips(AfterDoOperationEventArgs eventArgs) {
        // Follows the same structure as buildArchiveTips for the audit operation, but adds no
        // toolbar button.
        if (!HRStringUtils.equals(
                (String) this.getModel().getValue("archivesstatus"), "2")) {
            OperationResult operationResult = eventArgs.getOperationResult();
            if (operationResult == null) {
                return;
            }
            ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
            if (!validateResultCollection.isSuccess()) {
                // 处理错误提示信息：取第一条
                OperateErrorInfo operateErrorInfo = validateResultCollection.getValidateErrors().get(INIT_ZERO).getAllErrorInfo()
                        .get(INIT_ZERO);
                String message = operateErrorInfo.getMessage();
                if (HRStringUtils.isNotEmpty(message)) {
                    operationResult.setShowMessage(false);
                    if (operateErrorInfo.getLevel().getValue() == 0) {
                        // Here the first error's own text is shown, with every occurrence of the
                        // word error removed.
                        this.getView().showErrorNotification(message.replace("error",""));
                    }
                }
            } else {
                String message = operationResult.getMessage();
                if (HRStringUtils.isNotEmpty(message) && message.contains("filecertwarn")) {
                    ValidateResultCollection validateResult = eventArgs.getOperationResult().getValidateResult();
                    if (validateResult.isSuccess()) {
                        operationResult.setShowMessage(false);
                    }
                    message.replace("filecertwarn", "");
                    String preMsg = ResManager.loadKDString("审核成功。", "PerffileDetailEdit_8",
                            "opmc-pmd-formplugin");
                    this.getView().showSuccessNotification(preMsg);
                }
            }
        } else {
            // In status 2 a filecertwarn message only hides the platform message; no notification
            // is shown.
            OperationResult operationResult = eventArgs.getOperationResult();
            String message = operationResult.getMessage();
            if (HRStringUtils.isNotEmpty(message) && message.contains("filecertwarn")) {
                ResManager.loadKDString("审核成功。", "PerffileDetailEdit_8",
                        "opmc-pmd-formplugin");
                operationResult.setShowMessage(false);
            }
        }
    }

    /**
     * 添加行数据
     */
    private void addEmpPosorgrel() {
        // The employment F7 is driven from code. This plugin registers as its before-select
        // listener, multi-select is switched on, and click opens the picker; the chosen values
        // arrive through propertyChanged on empposorg.
        BasedataEdit baseData = this.getView().getControl("empposorg");
        baseData.addBeforeF7SelectListener(this);
        baseData.setF7MultipleSelect(Boolean.TRUE);
        baseData.click();
    }

    /**
     * 给子单据赋值 (value为加号选中的F7对象)
     */
    private void setEmpPosValue() {
        // 获取选择的单据内行信息，重新赋值
        MulBasedataDynamicObjectCollection datas = (MulBasedataDynamicObjectCollection) this.getModel().getValue("empposorg");
        // Each selected multi-basedata row wraps the picked record under fbasedataid, and that
        // record's id is what the depemp service needs. Example: picking two relations gives two
        // ids and, when both are found, two new entry rows.
        List<Long> depIds = datas.stream().map(item -> item.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
        // 表单内行信息缓存
        List<DynamicObject> depCollection = new DepempServiceImpl().listDataEmpOrgrelDys(depIds);
        for (DynamicObject data : depCollection) {
            // Each returned relation gets its own new row, and empposorgrel is set at the index
            // that createNewEntryRow returned.
            int index = this.getModel().createNewEntryRow(EMPENTRYENTITY);
            this.getModel().setValue("empposorgrel", data, index);
        }
        //任职经历是否主审核
        setPrimaryCanEdit();
        // The entry may now hold several rows, so the lock on row 0 has already been recalculated;
        // the view and entry cache are refreshed afterwards.
        this.getView().updateView(EMPENTRYENTITY);
        this.getModel().updateEntryCache(this.getModel().getEntryEntity(EMPENTRYENTITY));
    }

    /**
     * 监听属性变化
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        // This is the change set; for isprimary only its first element is used.
        ChangeData[] datas = e.getChangeSet();
        switch (name) {
            // 改变主考核的状态
            case "isprimary":
                setEntityAndEmpposInfo(datas);
                break;
            // 选择任职经历
            case "empposorg":
                // Only the first change is read. A non-null value means relations were picked; the
                // field is then cleared so the next pick starts empty. If clearing raises another
                // change, that change carries null and adds nothing.
                Object changeData = e.getChangeSet()[0].getNewValue();
                if (changeData != null) {
                    // 赋值任职经历
                    setEmpPosValue();
                }
                // 重置任职经历的值，多选
                getModel().setValue("empposorg", null);
                break;
            default:
                break;
        }
    }

    /**
     * 改变主考核状态后，相关字段进行联动处理
     *
     * @param datas - 改变主属性
     */
    private void setEntityAndEmpposInfo(ChangeData[] datas) {
        // 单据字段赋值
        Long empposorgrelId = datas[0].getDataEntity().getLong("empposorgrel.id");
        // The head field empposrel takes the relation id of the row whose isprimary changed,
        // whether that row was ticked or unticked.
        this.getModel().setValue("empposrel", empposorgrelId);

        DynamicObjectCollection empentryentities = this.getModel().getEntryEntity(EMPENTRYENTITY);
        // 根据行数据进行判断
        empentryentities.forEach(empentryentity -> {
            // When a row is ticked, every row with a different relation id is unticked by setting
            // the row object directly, and rows with the same id are left alone. Unticking a row
            // changes no other row.
            if (empposorgrelId.compareTo(empentryentity.getLong("empposorgrel.id")) != 0
                    && (boolean) datas[0].getNewValue()) {
                empentryentity.set("isprimary", false);
                this.getModel().setValue("empposrel", empposorgrelId);
            }
        });
        this.getView().updateView(EMPENTRYENTITY);
        // initDetailHead runs again so the header reflects the data after the primary change.
        initDetailHead();
    }

    /**
     * 任职经历删除前校验：至少保留一条，主考核记录不可删除
     *
     * @param e 事件参数列表
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        // These rules apply only to the employment entry. Example: with three rows and all three
        // selected, 3 - 3 = 0 is below 1, so the deletion is refused; deleting two of them passes
        // this check.
        if (StringUtils.equals(EMPENTRYENTITY, e.getEntryProp().getName())){
            int[] rows = e.getRowIndexs();
            DynamicObjectCollection empentryentities = this.getModel().getEntryEntity(EMPENTRYENTITY);
            String msg;
            if (empentryentities.size() - rows.length < INIT_ZERO + 1) {
                msg = ResManager.loadKDString("请至少关联一条任职经历。", "PerffileDetailEdit_9", "opmc-pmd-formplugin");
                //阻断删除操作
                e.setCancel(true);
                // 提示消息框
                this.getView().showTipNotification(msg);
                e.setCancel(true);
                return;
            }
            // 标记为主考核的任职经历不能删除
            for (int i = 0; i < rows.length; i++) {
                DynamicObject rowData = empentryentities.get(rows[i]);
                if (rowData.getBoolean("isprimary")) {
                    msg = ResManager.loadKDString("不能删除标记为“主考核”的任职记录。", "PerffileDetailEdit_10", "opmc-pmd-formplugin");
                    //阻断删除操作
                    e.setCancel(true);
                    // 提示消息框
                    this.getView().showTipNotification(msg);
                    return;
                }
            }
        }
    }

    /**
     * 添加弹框参数配置
     *
     * @param event - 事件对象
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Only the empposorg picker is filtered; other F7 fields pass through unchanged.
        String fieldKey = ((Control) event.getSource()).getKey();
        if ("empposorg".equals(fieldKey)) {
            DynamicObject dynamicObject = this.getView().getModel().getDataEntity();
            DynamicObjectCollection collection = this.getView().getModel().getEntryEntity(EMPENTRYENTITY);
            // 过滤已关联的任职经历
            List<Long> list = collection.stream().map(data -> data
                    .getLong("empposorgrel.id")).collect(Collectors.toList());
            // 任职经历过滤
            QFilter ruleFilter = new QFilter("person.id", "=", dynamicObject.getLong("person.id"));
            // The list is limited to relations of the file's person, minus those already linked in
            // the entry, and to current versions only. The filter is added to the event's custom
            // filters rather than replacing them.
            ruleFilter.and(new QFilter("hrpi_empposorgrel.id", "not in", list));
            ruleFilter.and(new QFilter("iscurrentversion", "=", "1"));
            event.getCustomQFilters().add(ruleFilter);
            // 指定参数配置
            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            // 支持平台多选
            showParameter.setMultiSelect(Boolean.TRUE);
            String msg = ResManager.loadKDString("绩效档案任职经历", "PerffileDetailEdit_12",
                    "opmc-pmd-formplugin");
            showParameter.setCaption(msg);
        }
    }

    /**
     * @param perffileId 绩效档案id
     * @Description 考核结果单据明细组织赋值
     */
    private void setResultEntry(Long perffileId) {

        // Loads the file's evaluation results by boid and rebuilds resultentryentity in one batch.
        PerfFileEvaluObjectApplicationService perfFileEvaluObjectApplicationService = new PerfFileEvaluObjectApplicationService();
        // 获取档案评估结果
        DynamicObject[] actevalList = perfFileEvaluObjectApplicationService.queryByPerfBoId(perffileId);
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        dataModel.beginInit();
        // The entry is cleared first, even when no results come back, so the grid never keeps rows
        // from an earlier load.
        dataModel.deleteEntryData("resultentryentity");
        if (actevalList != null && actevalList.length > 0) {
            // Field order fixes the column order of every row: result gets the record id,
            // scoretext the score and resultactivity the activity id.
            TableValueSetter setter = new TableValueSetter();
            setter.addField("result");
            setter.addField("scoretext");
            setter.addField("resultactivity");
            for (DynamicObject acteval : actevalList) {
                setter.addRow(new Object[]{acteval.getLong("id"), acteval.getBigDecimal("score"), acteval.getLong("activity.id")});
            }
            dataModel.batchCreateNewEntryRow("resultentryentity", setter);
        }
        // The rows are built between beginInit and endInit, and the form is then marked unchanged,
        // so loading them does not leave the form dirty.
        dataModel.endInit();
        this.getView().updateView("resultentryentity");
        // 标记数据未修改
        this.getModel().setDataChanged(false);

    }

    /**
     * @param perffileId 绩效档案id
     * @Description 考核对象结果单据明细组织赋值
     */
    private void setActivityEntry(Long perffileId) {
        // Evaluation objects of this file with assessstaus 10, 20 or 30 are read, newest activity
        // first.
        QFilter perffileFilter = new QFilter("perffile", "=", perffileId);
        QFilter assessstausFilter = new QFilter("assessstaus", "in", Arrays.asList("10", "20", "30"));
        DynamicObject[] actevalList = ACTEVALOBJHELPER.query("id,activity", new QFilter[]{perffileFilter, assessstausFilter}, "activity.createtime desc");
        // Unlike setResultEntry, this entry is rebuilt only when the query returns rows; when it
        // returns none, the existing activity rows stay as they are.
        if (actevalList != null && actevalList.length > 0) {
            AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
            dataModel.beginInit();
            TableValueSetter setter = new TableValueSetter();
            setter.addField("activity");
            setter.addField("actevalobj");
            for (DynamicObject acteval : actevalList) {
                // Records without an activity are skipped; each kept row holds the activity id and
                // the evaluation-object id, in the order the fields were added.
                if (acteval.getDynamicObject("activity") != null) {
                    setter.addRow(new Object[]{acteval.getDynamicObject("activity").getLong("id"), acteval.getLong("id")});
                }
            }
            dataModel.deleteEntryData("activityentryentity");
            dataModel.batchCreateNewEntryRow("activityentryentity", setter);
            dataModel.endInit();
            this.getView().updateView("activityentryentity");
            this.getModel().setDataChanged(false);
        }
    }
}
