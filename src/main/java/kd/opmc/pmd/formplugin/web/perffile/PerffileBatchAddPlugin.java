/*
 * Drives a two-tab wizard that creates personal performance files in bulk. On the filter tab the
 * user picks either a scope (labor relation type and status, company, admin org, position, job,
 * primary flag) or specific employees. The filter button builds QFilters, then counts and loads
 * the matching position-org relations. Relations that already hold a current file in the same
 * performance org go into a not-executed grid, and the rest go into a to-execute grid, after which
 * the wizard moves to the confirm tab. The create button dispatches a background task with the
 * chosen ids, and its close callback refreshes the parent and closes this form. Permission is
 * checked on open and before every gated action, and the admin orgs captured when the page is
 * created are compared with a fresh lookup, so a change in data permission stops further work.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.openservicehelper.permission.HRPermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.external.hrcs.IStrategyService;
import kd.opmc.pbs.business.external.hrcs.impl.StrategyServiceImpl;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;
import kd.opmc.pmd.business.domain.perffile.service.PerffileBatchDomainService;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDepempDomainService;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;
import kd.opmc.pmd.business.task.PerffileBatchAddTask;
import kd.opmc.pmd.common.utils.CommonUtils;
import kd.opmc.pmd.common.utils.DispatchUtil;

/**
 * 个人绩效档案——批量新增——表单配置插件
 *
 */
public class PerffileBatchAddPlugin extends AbstractFormPlugin implements TabSelectListener, BeforeF7SelectListener, AfterF7SelectListener {

    private static final Log LOG = LogFactory.getLog(PerffileBatchAddPlugin.class);
    /**
     * Model field keys scanned in this order when filtering by scope. Among combo fields only
     * isprimary produces a QFilter, and a multi-select field produces one only when its collection
     * has values.
     */
    private static final String[] FILTER_FIELDS = {"laborreltype", "laborrelstatus", "company"
            , "adminorg", "position", "job", "isprimary"};

    /**
     * Keys of the step tab container and its two pages; click switches between PERSON_FILTER_AP
     * and CONFIRM_LIST_AP through activeTab, and tabSelected uses the same keys to choose which
     * buttons are visible.
     */
    private static final String TAB_AP = "tabap";
    private static final String PERSON_FILTER_AP = "personfilter";
    private static final String CONFIRM_LIST_AP = "confirmlist";
    /**
     * 筛选范围类型
     */
    private static final String SELECT_FILTER_TYPE = "filtertype";
    /**
     * Flex panels shown for filter type "1" and "2" respectively by setFilterFlexVisible.
     */
    private static final String FLEX_BY_SCOPE = "byscope";
    private static final String FLEX_BY_PERSON = "byperson";

    /**
     * 人员范围筛选页签的按钮
     */
    private static final String BTN_CANCEL = "btncancel";
    /**
     * 待执行人员名单页签上的按钮
     */
    private static final String BTN_PRE = "btnpre";
    /**
     * BTN_FILTER, BTN_CREATE and BTN_EXPIRE are the buttons whose clicks beforeClick gates with
     * the data-permission, add-permission and certificate checks.
     */
    private static final String BTN_FILTER = "btnfilter";
    private static final String BTN_CREATE = "btncreate";
    private static final String BTN_EXPIRE = "btnexpire";
    private static final String BTN_CLOSE = "btnclose";
    /**
     * 关联编辑控件
     */
    private static final String ADD_EMPLOYEEF7 = "addemployeef7";
    /**
     * A change to JOBLEVEL_SCM clears the selected low and high job levels in propertyChanged.
     */
    private static final String JOBLEVEL_SCM = "joblevelscm";
    private static final String JOBGRADE_SCM = "jobgradescm";


    /**
     * Page-cache key for the Base64-serialized set of authorized admin org ids captured in
     * afterCreateNewData; isSameOrgId compares it with a fresh lookup.
     */
    private static final String PERM_ORG_LIST = "perm_org_list";
    /**
     * Permission item id passed both to the function-permission check and to the admin-org lookup,
     * so both refer to the same item.
     */
    private static final String PERMISSION_ADD_ITEM_ID = "47156aff000000ac";
    /**
     * 缓存
     */
    private static final LocalMemoryCache LOCALCACHE;

    static {
        // Static, so one cache is shared by every instance of this plugin in the JVM: at most 50
        // items and a timeout of 600, under region hr_opmc and type PerffileBatchAddTask.
        // checkExistFileIds writes admin-org-to-performance-org pairs into it, and pageRelease
        // clears it.
        CacheConfigInfo localConfig = new CacheConfigInfo();
        localConfig.setMaxItemSize(50);
        localConfig.setTimeout(600);
        LOCALCACHE = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("hr_opmc", "PerffileBatchAddTask", localConfig);
    }

    /**
     * Upper bound on the relation rows one filter run may load and on the rows picked in one F7
     * selection; a count of 10000 passes and 10001 is rejected with a tip.
     */
    private static final int MAX_DATA_LIMIT = 10000;

    /**
     * Subscribes to tab switches, to item clicks on both tab pages and to clicks on the four step
     * buttons. It also adds before-F7 hooks on the job level and grade, admin org, company,
     * employee and position fields, and after-F7 hooks on admin org, company and employee, so the
     * handlers below receive these events.
     */
    @Override
    public void registerListener(EventObject e) {
        Tab tabSteps = this.getControl(TAB_AP);
        tabSteps.addTabSelectListener(this);
        TabPage personFilterAp = this.getControl(PERSON_FILTER_AP);
        TabPage confirmListAp = this.getControl(CONFIRM_LIST_AP);
        personFilterAp.addItemClickListener(this);
        confirmListAp.addItemClickListener(this);

        Button btnPre = this.getControl(BTN_PRE);
        Button btnFilter = this.getControl(BTN_FILTER);
        Button btnCreate = this.getControl(BTN_CREATE);
        Button btnExpire = this.getControl(BTN_EXPIRE);
        btnPre.addClickListener(this);
        btnCreate.addClickListener(this);
        btnExpire.addClickListener(this);
        btnFilter.addClickListener(this);
        BasedataEdit lowJob = this.getControl("lowjoblevel");
        lowJob.addBeforeF7SelectListener(this);
        BasedataEdit highJob = this.getControl("highjoblevel");
        highJob.addBeforeF7SelectListener(this);
        BasedataEdit lowJobGrade = this.getControl("lowjobgrade");
        lowJobGrade.addBeforeF7SelectListener(this);
        BasedataEdit highJobGrade = this.getControl("highjobgrade");
        highJobGrade.addBeforeF7SelectListener(this);

        BasedataEdit adminorg = this.getControl("adminorg");
        adminorg.addBeforeF7SelectListener(this);
        adminorg.addAfterF7SelectListener(this);

        BasedataEdit company = this.getControl("company");
        company.addBeforeF7SelectListener(this);
        company.addAfterF7SelectListener(this);

        BasedataEdit addemployeef7 = this.getControl(ADD_EMPLOYEEF7);
        addemployeef7.addBeforeF7SelectListener(this);
        addemployeef7.addAfterF7SelectListener(this);

        BasedataEdit position = this.getControl("position");
        position.addBeforeF7SelectListener(this);
    }

    /**
     * Cancels opening the form with a localized message when the current user lacks the add
     * permission on pmd_perffile, so none of the handlers below run for that user.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        if (!checkPermission()) {
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("无“个人绩效档案”的“新增”权限，请联系管理员。",
                    "EvalObjectJoinedList_2",
                    "opmc-pmd-formplugin"));
        }
    }

    /**
     * Reads the org set cached at page creation, treating an absent or empty cache as null, and
     * passes it with the current getPermOrgList result to CommonUtils.isSameElement.
     * getPermOrgList returns null for all-org permission and afterCreateNewData caches nothing in
     * that case, so such a user compares null with null.
     */
    private boolean isSameOrgId() {
        String cacheOrgIdList = getView().getPageCache().get(PERM_ORG_LIST);
        Set<Long> cacheOrgIdSets = HRStringUtils.isEmpty(cacheOrgIdList) ? null : (Set) SerializationUtils.deSerializeFromBase64(cacheOrgIdList);
        if (HRCollUtil.isEmpty(cacheOrgIdSets)) {
            cacheOrgIdSets = null;
        }
        Set<Long> currentOrgIdSets = getPermOrgList();
        return CommonUtils.isSameElement(currentOrgIdSets, cacheOrgIdSets);
    }

    /**
     * Only the filter, create and expire buttons are gated, by three checks: unchanged data
     * permission, add permission and, when the show parameter type is "0", the certificate count
     * check. Each failed check cancels the click and shows its own notification. The checks do not
     * stop at the first cancel, so more than one message can appear.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        String controlKey = ((Control) evt.getSource()).getKey();
        String opType = getOpName();
        switch (controlKey) {
            case BTN_FILTER:
            case BTN_CREATE:
            case BTN_EXPIRE:
                if (!isSameOrgId()) {
                    LOG.error("no data permission");
                    this.getView().showErrorNotification(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "PerffileBatchAddPlugin_0", "opmc-pmd-formplugin"));
                    // Also writes an operation log entry with the same message, using the show
                    // parameter type as the operation name.
                    LogServiceHelper.addLog(this.getView(), opType, ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "PerffileBatchAddPlugin_0", "opmc-pmd-formplugin"));
                    evt.setCancel(true);
                }
                if (!checkPermission()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“个人绩效档案”的“新增”权限，请联系管理员。",
                            "EvalObjectJoinedList_2",
                            "opmc-pmd-formplugin"));
                    evt.setCancel(true);
                }
                // A FORBIDDEN infoType cancels the click and hides the filter, create and previous
                // buttons for the rest of the page's life. Any exception from the check also
                // cancels the click and shows the exception message.
                if (StringUtils.equals(opType, "0")) {
                    try {
                        Map<String, String> verifyCert = PersonCertCommonHelper.verifyCertCount();
                        if (StringUtils.equals("FORBIDDEN", verifyCert.get("infoType"))) {
                            this.getView().showErrorNotification(verifyCert.get("certDetailMessage"));
                            evt.setCancel(true);
                            this.getView().setVisible(Boolean.FALSE, BTN_FILTER, BTN_CREATE, BTN_PRE);
                        }
                    } catch (Exception exp) {
                        evt.setCancel(true);
                        this.getView().showErrorNotification(exp.getMessage());
                        return;
                    }
                }
                break;
            default:
        }
    }

    /**
     * Builds the workbook through HRExportDataHelper and turns the returned relative path into a
     * one-time attachment URL under the current domain context, with a fixed permission item and
     * pk 0. It then pushes a download action to the client. An empty URL produces no download and
     * no message, and an IOException is only logged.
     */
    private void makeExcel(List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String excelName) {
        try {
            // 调用导出工具类
            String exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
            if (!HRStringUtils.isEmpty(exportUrl)) {
                DisposableUrlParam param = new DisposableUrlParam();
                param.setEntityNum(this.getView().getEntityId());
                param.setPath(UrlService.getDomainContextUrl() + "/" + exportUrl);
                param.setPermItem("4730fc9f000004ae");
                param.setPkId(0L);
                String attachUrl = AttachmentServiceHelper.genCustomAttachUrl(param);
                //下载返回弹窗
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.addAction("download", attachUrl);
            }
        } catch (IOException e) {
            LOG.error(e);
        }
    }

    /**
     * Column set for the to-execute export; each key must match a map key written in exportEffect.
     */
    private List<HRExportHeadObject> getExecExportHead() {
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        // key必须与传入的导出数据的key相同
        headDataList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "PerffileBatchAddPlugin_1", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "PerffileBatchAddPlugin_2", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("company1", ResManager.loadKDString("所属公司", "PerffileBatchAddPlugin_3", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("adminorg1", ResManager.loadKDString("行政组织", "PerffileBatchAddPlugin_4", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("position1", ResManager.loadKDString("岗位", "PerffileBatchAddPlugin_5", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("isprimary1", ResManager.loadKDString("是否主任职", "PerffileBatchAddPlugin_6", "opmc-pmd-formplugin")));
        return headDataList;
    }

    /**
     * Column set for the not-executed export, matching the keys written in exportNoEffect.
     */
    private List<HRExportHeadObject> getNoExecExportHead() {
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        // key必须与传入的导出数据的key相同
        headDataList.add(new HRExportHeadObject("name1", ResManager.loadKDString("姓名", "PerffileBatchAddPlugin_1", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("number1", ResManager.loadKDString("工号", "PerffileBatchAddPlugin_2", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("pmdorg", ResManager.loadKDString("绩效管理组织", "PerffileBatchAddPlugin_22", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("archivesstatus", ResManager.loadKDString("考核状态", "PerffileBatchAddPlugin_7", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("detailreason", ResManager.loadKDString("不执行原因", "PerffileBatchAddPlugin_8", "opmc-pmd-formplugin")));
        return headDataList;
    }

    /**
     * Runs only after a successful operation: exporteffect exports the to-execute grid, and
     * exportnoeffct exports the not-executed grid through exportNoEffect.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case "exporteffect":
                    exportEffect();
                    break;
                case "exportnoeffct":
                    exportNoEffect();
                    break;
                default:
            }
        }
    }

    private void exportEffect() {
        List<Map<String, Object>> exportDataList = new ArrayList<>(16);
        String excelName = ResManager.loadKDString("待执行人员名单_{0}", "PerffileBatchAddPlugin_9", "opmc-pmd-formplugin", HRDateTimeUtils.format(new Date(), "yyyyMMdd"));
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        for (DynamicObject dynamicObject : entryEntity) {
            Map<String, Object> exportData = new HashMap<>(16);
            DynamicObject todoEmpPosorgrel = dynamicObject.getDynamicObject("todoempposorgrel");

            exportData.put("name", todoEmpPosorgrel.getString("person.name"));
            exportData.put("number", todoEmpPosorgrel.getString("person.number"));
            exportData.put("company1", todoEmpPosorgrel.getString("company.name"));
            exportData.put("adminorg1", todoEmpPosorgrel.getString("adminorg.name"));
            exportData.put("position1", todoEmpPosorgrel.getString("position.name"));
            // An isprimary value of "1" exports as 是; any other value, including empty, exports as
            // 否.
            exportData.put("isprimary1", HRStringUtils.equals(todoEmpPosorgrel.getString("isprimary"), "1") ? ResManager.loadKDString("是", "PerffileBatchAddPlugin_10", "opmc-pmd-formplugin") : ResManager.loadKDString("否", "PerffileBatchAddPlugin_11", "opmc-pmd-formplugin"));
            exportDataList.add(exportData);
        }
        this.makeExcel(exportDataList, getExecExportHead(), excelName);
    }

    /**
     * Exports the noexecuteentry grid. Each line's noempposorgrel
     * references a performance file (name, billno, pmdorg, archivesstatus), while the reason text
     * comes from the grid line itself.
     */
    private void exportNoEffect() {
        List<Map<String, Object>> exportDataList = new ArrayList<>(16);
        String excelName = ResManager.loadKDString("不满足条件人员名单_{0}", "PerffileBatchAddPlugin_12", "opmc-pmd-formplugin", HRDateTimeUtils.format(new Date(), "yyyyMMdd"));
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("noexecuteentry");
        for (DynamicObject dynamicObject : entryEntity) {
            Map<String, Object> exportData = new HashMap<>(16);
            DynamicObject noEmpPosorgrel = dynamicObject.getDynamicObject("noempposorgrel");

            exportData.put("name1", noEmpPosorgrel.getString("name"));
            exportData.put("number1", noEmpPosorgrel.getString("billno"));
            exportData.put("pmdorg", noEmpPosorgrel.getString("pmdorg.name"));
            exportData.put("detailreason", dynamicObject.getString("detailreason"));
            // An archivesstatus of "1" maps to 正常考核, and any other value maps to 停止考核.
            exportData.put("archivesstatus", HRStringUtils.equals(noEmpPosorgrel.getString("archivesstatus"), "1") ? ResManager.loadKDString("正常考核", "PerffileBatchAddPlugin_13", "opmc-pmd-formplugin") : ResManager.loadKDString("停止考核", "PerffileBatchAddPlugin_14", "opmc-pmd-formplugin"));
            exportDataList.add(exportData);
        }
        this.makeExcel(exportDataList, getNoExecExportHead(), excelName);

    }

    /**
     * Function-permission check for the current user on app epa, entity pmd_perffile and the add
     * item; it runs on open and before each gated click.
     */
    private boolean checkPermission() {
        long currUserId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(currUserId, "epa", "pmd_perffile", PERMISSION_ADD_ITEM_ID);
    }

    /**
     * Filter first clears both grids and captions. Only when type is "0" does it fill them, and it
     * moves to the confirm tab if batchNewSetEntry reports success while the filter tab is
     * current. Previous returns to the filter tab, and create starts the background task.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String controlKey = ((Control) evt.getSource()).getKey();
        Tab tabSteps = this.getControl(TAB_AP);
        String currentTab = tabSteps.getCurrentTab();
        String opType = this.getOpName();
        switch (controlKey) {
            case BTN_FILTER: {
                //清除上次的筛选结果
                clearEntry();
                // 批量新增
                String selectScope = (String) this.getModel().getValue(SELECT_FILTER_TYPE);
                if (StringUtils.equals(opType, "0")) {
                    boolean result = batchNewSetEntry(selectScope);
                    if (result && StringUtils.equals(currentTab, PERSON_FILTER_AP)) {
                        tabSteps.activeTab(CONFIRM_LIST_AP);
                    }
                }
                break;
            }
            case BTN_PRE: {
                // 待定人员名单=》人员范围
                if (StringUtils.equals(currentTab, CONFIRM_LIST_AP)) {
                    tabSteps.activeTab(PERSON_FILTER_AP);
                }
                break;
            }
            case BTN_CREATE: {
                // 待定人员名单，生成档案
                batchCreatePerfFileTask();
                break;
            }
            default: {
            }
        }
    }

    /**
     * Collects, in grid order, the depemp id and the relation id of every to-execute line into two
     * parallel lists, serializes each to Base64 and dispatches PerffileBatchAddTask with progress
     * form pmd_batchtaskprogress. BTN_CREATE is passed along as the action id, and closedCallBack
     * reacts to a callback with that id. An empty grid shows an error and dispatches nothing.
     */
    private void batchCreatePerfFileTask() {
        //生成档案  走任务 根据depemid
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        List<Long> depempIds = new ArrayList<>(16);
        List<Long> empposorgrelIds = new ArrayList<>(16);
        if (entryEntity.isEmpty()) {
            this.getView().showErrorNotification(ResManager.loadKDString("待执行人员名单无数据", "PerffileBatchAddPlugin_15", "opmc-pmd-formplugin"));
            return;
        }
        for (DynamicObject dynamicObject : entryEntity) {
            depempIds.add(dynamicObject.getLong("todoempposorgrel.depemp.id"));
            empposorgrelIds.add(dynamicObject.getLong("todoempposorgrel.id"));
        }
        Map<String, Object> params = new HashMap<>(16);
        params.put("depempIds", SerializationUtils.serializeToBase64(depempIds));
        params.put("empposorgrelIds", SerializationUtils.serializeToBase64(empposorgrelIds));
        String title = ResManager.loadKDString("批量新增", "PerffileBatchAddPlugin_16", "opmc-pmd-formplugin");
        DispatchUtil.dispatch(this, params, PerffileBatchAddTask.class.getName(), "pmd_batchtaskprogress", title, BTN_CREATE, true);
    }

    // 批量新增
    private boolean batchNewSetEntry(String selectScope) {
        // Builds QFilters from the chosen scope, rejects an empty filter, caps the count at
        // MAX_DATA_LIMIT and loads the relations. It then splits them through
        // checkAndClassifyEmpIds and writes both grids. Returns true when there is something to
        // show, and false after a tip for no filter, too many rows, a failed query or no data. A
        // selectScope other than "1" or "2" adds no filter at all, so the query runs unfiltered
        // but is still subject to the count limit.
        Object v;
        // 列表按照code存员工
        Map<String, Set<Long>> errorEmpMap = Maps.newHashMap();
        //查询条件
        List<QFilter> qFilters = new ArrayList<>(16);
        // 按范围
        if (StringUtils.equals("1", selectScope)) {
            // noFilter stays true unless some multi-select field has values or isprimary is set;
            // the default admin-org limit added for an empty selection does not count. So leaving
            // every field empty still ends with the tip.
            boolean noFilter = true;
            // 规则：相同多选字段类型,key之间为“或（or）”的关系;不同字段类型（不管单选还是多选），属性之间为“与（and）”的关系
            for (String field : FILTER_FIELDS) {
                //特殊处理mul——basedata类型
                v = this.getModel().getValue(field);
                if (v != null) {
                    IDataEntityProperty property = getModel().getProperty(field);
                    // 多选关联
                    if (property instanceof MulBasedataProp) {
                        DynamicObjectCollection collection = (DynamicObjectCollection) v;
                        if (!CollectionUtils.isEmpty(collection)) {
                            noFilter = false;
                            // Picked multi-select records are reached through fbasedataid, so
                            // picking records with ids 5 and 7 for laborreltype yields
                            // employee.laborreltype in [5, 7].
                            List<Long> idList = collection.stream().map(p -> p.getLong("fbasedataid.id")).collect(Collectors.toList());
                            // Labor relation type and status are filtered through the employee
                            // path; the other multi-select fields are filtered by their own key.
                            if (field.equals("laborreltype")) {
                                qFilters.add(new QFilter("employee.laborreltype", "in", idList));
                            } else if (field.equals("laborrelstatus")) {
                                qFilters.add(new QFilter("employee.laborrelstatus", "in", idList));
                            } else {
                                qFilters.add(new QFilter(field, "in", idList));
                            }
                        } else {
                            // 默认查询控制范围内的数据
                            Set<Long> permOrgList = getPermOrgList();
                            if (field.equals("adminorg") && (permOrgList != null && !permOrgList.isEmpty())) {
                                qFilters.add(new QFilter(field, "in", permOrgList));
                            }
                        }
                    }
                    // 单选
                    if (property instanceof ComboProp) {
                        String str = (String) v;
                        if (HRStringUtils.isNotEmpty(str)) {
                            // Among combo fields only isprimary yields a filter, compared for
                            // equality with the selected value.
                            if (field.equals("isprimary")) {
                                noFilter = false;
                                qFilters.add(new QFilter(field, "=", str));
                            }
                        }
                    }
                }
            }
            if (noFilter) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少选择一个筛选条件。", "PerffileBatchAddPlugin_23", "opmc-pmd-formplugin"));
                return false;
            }

        }

        // 按人员,只跟多选有关系
        if (StringUtils.equals("2", selectScope)) {
            boolean noFilter = true;
            // By-person mode filters on the relation's depemp using the ids picked in the employee
            // F7; an empty pick ends with the tip and runs no query.
            DynamicObjectCollection ec = this.getModel().getDataEntity().getDynamicObjectCollection(ADD_EMPLOYEEF7);
            if (!CollectionUtils.isEmpty(ec)) {
                List<Long> idList = ec.stream().map(p -> p.getLong("fbasedataid.id")).collect(Collectors.toList());
                qFilters.add(new QFilter("depemp", "in", idList));
                noFilter = false;
            } else {
                Set<Long> permOrgList = getPermOrgList();
                if (permOrgList != null && !permOrgList.isEmpty()) {
                    qFilters.add(new QFilter("adminorg", "in", permOrgList));
                }
            }
            if (noFilter) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择人员。", "PerffileBatchAddPlugin_24", "opmc-pmd-formplugin"));
                return false;
            }
        }
        DynamicObject[] dynamicObjects;
        try {
            long startTime = System.currentTimeMillis();
            // Counts before loading, so an oversized result is rejected without fetching rows. Any
            // exception from the count or the load is logged and reported with the same
            // too-much-data tip.
            int count = new PerffileBatchDomainService().queryEmpPosorgrelCount(qFilters);
            if (count > MAX_DATA_LIMIT) {
                this.getView().showTipNotification(ResManager.loadKDString("数据量过大，请添加筛选条件，分批创建。", "PerffileBatchAddPlugin_20", "opmc-pmd-formplugin"));
                return false;
            }
            dynamicObjects = new PerffileBatchDomainService().getEmpPosorgrel(qFilters);
            LOG.info(MessageFormat.format("===========getEmpPosorgrel cost:{0} ms", (System.currentTimeMillis() - startTime)));
        } catch (Exception exception) {
            this.getView().showTipNotification(ResManager.loadKDString("数据量过大，请添加筛选条件，分批创建。", "PerffileBatchAddPlugin_20", "opmc-pmd-formplugin"));
            LOG.error(exception);
            return false;
        }
        if (HRArrayUtils.isEmpty(dynamicObjects)) {
            this.getView().showTipNotification(ResManager.loadKDString("暂无数据。", "PerffileBatchAddPlugin_21", "opmc-pmd-formplugin"));
            return false;
        }
        // The relation ids form the working set, which checkAndClassifyEmpIds narrows in place, so
        // afterwards it holds only the rows to execute.
        Set<Long> empPosorgrelIds = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
        //校验数据--是否符合条件
        checkAndClassifyEmpIds(empPosorgrelIds, errorEmpMap, dynamicObjects);
        //赋值
        setEntryBatchNew(empPosorgrelIds, errorEmpMap);
        // After classification errorEmpMap always has key "4". So this branch fires only when
        // nothing is left to execute and no relation already had a file, for example when the
        // status check drops every relation. The grids keep what setEntryBatchNew wrote, with zero
        // counts.
        if (empPosorgrelIds.isEmpty() && !CollectionUtils.isEmpty(errorEmpMap) && CollectionUtils.isEmpty(errorEmpMap.get("4"))) {
            this.getView().showTipNotification(ResManager.loadKDString("暂无数据。", "PerffileBatchAddPlugin_21", "opmc-pmd-formplugin"));
            return false;
        }
        return true;
    }

    private void setEntryBatchNew(Set<Long> empPosorgrelIds, Map<String, Set<Long>> errorEmpMap) {
        // 处理人员名单
        int toDo = 0;
        int notToDo = 0;
        if (!CollectionUtils.isEmpty(empPosorgrelIds)) {
            toDo = empPosorgrelIds.size();
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            // The grid is emptied first so repeated runs do not append to old rows; when the set
            // is empty this grid is not touched here, since clearEntry has already emptied it.
            model.deleteEntryData("entryentity");
            model.beginInit();
            TableValueSetter setter = new TableValueSetter();
            setter.addField("todoempposorgrel");
            // 使用setter的addRow，每行只设置待执行人员字段
            empPosorgrelIds.forEach(empPosorgrelId -> setter.addRow(new Object[]{empPosorgrelId}));
            // 批量新增TableValueSetter
            model.batchCreateNewEntryRow("entryentity", setter);
            model.endInit();
            this.getView().updateView("entryentity");
        }
        //处理不满足条件人员
        if (!CollectionUtils.isEmpty(errorEmpMap)) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.deleteEntryData("noexecuteentry");
            model.beginInit();
            TableValueSetter setter1 = new TableValueSetter();
            setter1.addField("noempposorgrel");
            setter1.addField("reason");
            setter1.addField("detailreason");
            // Only key "4" is read: each existing-file id becomes one row with reason code 4 and a
            // localized detail text. Because the map always carries that key here, the
            // not-executed grid is rewritten even when the set is empty, which gives a caption
            // count of 0.
            errorEmpMap.get("4").forEach(fileId -> {
                setter1.addRow(new Object[]{fileId, "4", ResManager.loadKDString("该绩效管理组织已存在档案，不可重复创建。", "PerffileBatchAddPlugin_17", "opmc-pmd-formplugin")});
            });
            notToDo = setter1.getCount();
            // 批量新增TableValueSetter
            model.batchCreateNewEntryRow("noexecuteentry", setter1);
            model.endInit();
            this.getView().updateView("noexecuteentry");
        }

        // 修改页签名字
        modifyTabName(toDo, notToDo);
    }

    /**
     * Narrows empPosorgrelIds in place through checkExistFileIds and files the ids of existing
     * performance files under key "4", the only category filled here.
     */
    private void checkAndClassifyEmpIds(Set<Long> empPosorgrelIds, Map<String, Set<Long>> errorEmpMap, DynamicObject[] dynamicObjects) {
        Set<Long> existFileIds = checkExistFileIds(empPosorgrelIds, dynamicObjects);
        errorEmpMap.put("4", existFileIds);
    }

    /**
     * Maps each relation's depemp to its relation id and to the performance org of its admin org,
     * then loads the current-version files for those depemps. A relation counts as taken when a
     * file whose billstatus is not D has the same performance org. For example, with relations 11
     * (depemp 101) and 12 (depemp 102), and file 55 for depemp 101 in the performance org of
     * relation 11's admin org: 55 is returned, 11 is removed, and 12 stays if queryDepempByIds
     * returns depemp 102.
     */
    private Set<Long> checkExistFileIds(Set<Long> empPosorgrelIds, DynamicObject[] dynamicObjects) {
        Set<Long> existFileIds = new HashSet<>(16);
        Set<Long> expireIds = new HashSet<>(16);
        Set<Long> depempIds = new HashSet<>(16);
        Set<Long> effectIds = new HashSet<>(16);
        Map<Long, Long> checkMap = new HashMap<>(16);
        //查看该绩效管理组织是否已经存在档案
        Map<Long, Long> depempPerfOrgMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            depempIds.add(dynamicObject.getLong("depemp.id"));
            // When several relations share one depemp, checkMap keeps the last relation's id,
            // while only the first relation's admin org decides the performance org.
            checkMap.put(dynamicObject.getLong("depemp.id"), dynamicObject.getLong("id"));
            if (!depempPerfOrgMap.containsKey(dynamicObject.getLong("depemp.id"))) {
                // The strategy service is asked once per distinct depemp, and its answer is also
                // written to the shared LOCALCACHE keyed by admin org id.
                IStrategyService strategyService = new StrategyServiceImpl();
                Long perfOrgId = strategyService.getPerfOrgId(dynamicObject.getLong("adminorg.id"));
                depempPerfOrgMap.put(dynamicObject.getLong("depemp.id"), perfOrgId);
                LOCALCACHE.put(String.valueOf(dynamicObject.getLong("adminorg.id")), perfOrgId);
            }
        }
        DynamicObject[] perfFiles = getPerfFileByDepempIdFilter(depempIds);
        for (DynamicObject perfFile : perfFiles) {
            long fileId = perfFile.getLong("id");
            long depempId = perfFile.getLong("depemp.id");
            long pmdorgId = perfFile.getLong("pmdorg.id");
            // The last condition limits matches to relations still in the working set.
            // existFileIds collects file ids, while expireIds collects the matching relation ids
            // that are removed next.
            if (!HRStringUtils.equals(perfFile.getString("billstatus"), "D") && HRObjectUtils.equals(depempPerfOrgMap.get(depempId), pmdorgId) && empPosorgrelIds.contains(checkMap.get(depempId))) {
                existFileIds.add(fileId);
                expireIds.add(checkMap.get(depempId));
            }
        }
        //已存绩效档案的员工id排除掉
        empPosorgrelIds.removeAll(expireIds);
        //校验员工状态
        if (empPosorgrelIds.size() > 0) {
            DynamicObject[] depempObjs = new PerffileDepempDomainService().queryDepempByIds(new ArrayList<>(depempIds));
            for (DynamicObject depempObj : depempObjs) {
                effectIds.add(checkMap.get(depempObj.getLong("id")));
            }
        }
        LOG.info("======================depemIds effectIds:{}", effectIds);
        //筛选有效员工id
        empPosorgrelIds.retainAll(effectIds);
        return existFileIds;
    }

    /**
     * Loads only current versions (iscurrentversion = 1) of files for the given depemps, with
     * exactly the fields checkExistFileIds reads.
     */
    private DynamicObject[] getPerfFileByDepempIdFilter(Set<Long> depempIds) {
        return new PerffileApplicationService().query("id,depemp,datastatus,archivesstatus,billstatus,pmdorg",
                new QFilter[]{
                        new QFilter("depemp.id", "in", depempIds),
                        new QFilter("iscurrentversion", "=", "1")
                });
    }

    /**
     * Empties both result grids and resets both captions to 0, so a filter run that stops early
     * leaves no stale rows.
     */
    private void clearEntry() {
        IDataModel model = this.getModel();
        model.deleteEntryData("entryentity");
        model.deleteEntryData("noexecuteentry");
        modifyTabName(0, 0);
    }


    /**
     * Sets the captions of tab pages tabpageap2 and tabpageap3 to the localized titles with the
     * counts filled in; counts 3 and 1 give 待执行人员名单（3） and 不满足条件人员名单（1）.
     */
    private void modifyTabName(int validSize, int expireSize) {
        String caption = ResManager.loadKDString("待执行人员名单（{0}）", "PerffileBatchAddPlugin_18", "opmc-pmd-formplugin", validSize);
        String caption1 = ResManager.loadKDString("不满足条件人员名单（{0}）", "PerffileBatchAddPlugin_19", "opmc-pmd-formplugin", expireSize);
        modifyName("tabpageap2", caption);
        modifyName("tabpageap3", caption1);
    }

    /**
     * Sends a text change for one control's metadata to the client, wrapped in a LocaleString.
     */
    private void modifyName(String key, String value) {
        Map<String, Object> validMap = Maps.newHashMapWithExpectedSize(1);
        validMap.put("text", new LocaleString(value));
        this.getView().updateControlMetadata(key, validMap);
    }


    /**
     * Recomputes button visibility on every tab switch, using the same rules as on first bind.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        setBtnVisible(tabKey);
    }

    /**
     * Limits the admin org and company pickers to records whose id is in the user's authorized
     * admin org set, and the employee picker to employees whose admin org is in it. A null set
     * (all-org permission) adds no filter.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (name.equals("adminorg") || name.equals("company")) {
            Set adminOrgSet = this.getPermOrgList();
            LOG.info("====================adminOrgSet: {}===================", SerializationUtils.toJsonString(adminOrgSet));
            if (adminOrgSet != null) {
                QFilter adminOrgQFilter = new QFilter("id", "in", adminOrgSet);
                beforeF7SelectEvent.addCustomQFilter(adminOrgQFilter);
            }
        }
        if (name.equals(ADD_EMPLOYEEF7)) {
            Set adminOrgSet = this.getPermOrgList();
            LOG.info("====================adminOrgSet: {}===================", SerializationUtils.toJsonString(adminOrgSet));
            if (adminOrgSet != null) {
                QFilter addemployeef7QFilter = new QFilter("adminorg.id", "in", adminOrgSet);
                beforeF7SelectEvent.addCustomQFilter(addemployeef7QFilter);
            }
        }
    }

    /**
     * Reacts only to the callback tagged BTN_CREATE: it refreshes the parent list, sends the
     * pending actions to the parent view and closes this form.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if (HRStringUtils.equals(actionId, BTN_CREATE)) {
            IFormView parentView = this.getView().getParentView();
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
            this.getView().close();
        }
    }


    /**
     * Snapshot of the authorized org set taken once when the page's data is created. It is stored
     * only when non-empty, so all-org permission or no orgs leaves the key absent, and isSameOrgId
     * then reads null.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Set<Long> orgIdSet = getPermOrgList();
        if (!CollectionUtils.isEmpty(orgIdSet)) {
            this.getView().getPageCache().put(PERM_ORG_LIST, SerializationUtils.serializeToBase64(orgIdSet));
        }
    }

    /**
     * Sets the initial button and panel visibility for the tab and filter type the page opens
     * with.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Tab tab = this.getControl(TAB_AP);
        setBtnVisible(tab.getCurrentTab());
        // 根据筛选类型显示对应的筛选面板
        setFilterFlexVisible();
    }


    /**
     * 当前用户有权限的行政组织，拥有全部组织权限时返回null
     */
    private Set<Long> getPermOrgList() {
        // Copies the authorized admin org ids for the add item on pmd_perffile, checked through
        // affiliateadminorg, into a new set. It also returns null when the service gives no list
        // without granting all orgs. Callers treat null as no limit.
        AuthorizedOrgResult authorizedAdminOrgSet = HRPermissionServiceHelper.getAuthorizedAdminOrgSet(RequestContext.get().getCurrUserId(), "24E05ECYZ6K0", "pmd_perffile",
                PERMISSION_ADD_ITEM_ID, "affiliateadminorg");
        if (!authorizedAdminOrgSet.isHasAllOrgPerm()) {
            List<Long> authorizedAdminOrgIdSet = authorizedAdminOrgSet.getHasPermOrgs();
            if (authorizedAdminOrgIdSet != null) {
                LOG.info("authorizedAdminOrgIdSet: {}", authorizedAdminOrgIdSet);
                return new HashSet<>(authorizedAdminOrgIdSet);
            }
        }
        return null;
    }

    /**
     * The filter tab shows only cancel and filter. The confirm tab shows cancel and previous, plus
     * either the expire button (type "1") or the create button (any other type). Unknown tab keys
     * change nothing.
     */
    private void setBtnVisible(String tabKey) {
        String type = getOpName();
        switch (tabKey) {
            case PERSON_FILTER_AP:
                this.getView().setVisible(true, BTN_CANCEL, BTN_FILTER);
                this.getView().setVisible(false, BTN_PRE, BTN_CLOSE, BTN_CREATE, BTN_EXPIRE);
                break;
            case CONFIRM_LIST_AP:
                this.getView().setVisible(true, BTN_CANCEL, BTN_PRE);
                this.getView().setVisible(false, BTN_FILTER, BTN_CLOSE);
                if (type.equals("1")) {
                    this.getView().setVisible(false, BTN_CREATE);
                    this.getView().setVisible(true, BTN_EXPIRE);
                } else {
                    this.getView().setVisible(false, BTN_EXPIRE);
                    this.getView().setVisible(true, BTN_CREATE);
                }
                break;
            default:
        }
    }


    /**
     * Reads the custom show parameter "type" set by the opener; it selects the flow in
     * beforeClick, click and setBtnVisible, and it is null when the opener did not pass it.
     */
    private String getOpName() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        return (String) formShowParameter.getCustomParam("type");
    }

    /**
     * Shows the by-scope panel for filter type "1" and the by-person panel for "2", hiding the
     * other one; any other value leaves visibility unchanged.
     */
    private void setFilterFlexVisible() {
        String selectScope = (String) this.getModel().getValue(SELECT_FILTER_TYPE);
        if (StringUtils.equals("1", selectScope)) {
            this.getView().setVisible(true, FLEX_BY_SCOPE);
            this.getView().setVisible(false, FLEX_BY_PERSON);
        } else if (StringUtils.equals("2", selectScope)) {
            this.getView().setVisible(true, FLEX_BY_PERSON);
            this.getView().setVisible(false, FLEX_BY_SCOPE);
        }
    }

    /**
     * A filter type change toggles the panels, and a job level scheme change clears the selected
     * low and high job levels.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        switch (propertyName) {
            case SELECT_FILTER_TYPE:
                setFilterFlexVisible();
                break;
            case JOBLEVEL_SCM:
                setLevelValue(this.getModel());
                break;
            case JOBGRADE_SCM:
                break;
            default:
        }
    }

    /**
     * Clears both ends of the job level range.
     */
    public void setLevelValue(IDataModel dataModel) {
        dataModel.setValue("lowjoblevel", null);
        dataModel.setValue("highjoblevel", null);
    }

    /**
     * Clears both ends of the job grade range.
     */
    public void setGradeValue(IDataModel dataModel) {
        dataModel.setValue("lowjobgrade", null);
        dataModel.setValue("highjobgrade", null);
    }

    /**
     * Empties the static cache when a page is released; because the cache is shared, this also
     * drops entries written by other open pages.
     */
    @Override
    public void pageRelease(EventObject e) {
        LOCALCACHE.clear();
    }

    /**
     * After admin orgs, companies or employees are picked, a selection of more than 10000 rows
     * shows a tip and clears the field, the same limit batchNewSetEntry applies to its query.
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        String name =  ((Control)afterF7SelectEvent.getSource()).getKey();
        if (name.equals("adminorg") || name.equals("company") || name.equals(ADD_EMPLOYEEF7)) {
            int size = afterF7SelectEvent.getListSelectedRowCollection().size();
            if(size > MAX_DATA_LIMIT){
                this.getView().showTipNotification(ResManager.loadKDString("数据量过大，请添加筛选条件，分批创建。", "PerffileBatchAddPlugin_20", "opmc-pmd-formplugin"));
                this.getModel().setValue(name,null);
            }
        }
    }
}
