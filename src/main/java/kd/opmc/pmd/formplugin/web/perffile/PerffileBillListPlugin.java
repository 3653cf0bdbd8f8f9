/*
 * Backs the performance-file (pmd_perffile) list. It limits rows to the organizations the current
 * user holds permission on, freezes key columns, and removes empty OR branches from person
 * filters. Before batch-new, audit and status-modify operations it runs certificate and license
 * checks, which can cancel the operation. After operations it opens detail, history, modify-record
 * or batch-guide forms and rewrites validation messages: postAuditErrInfosProcess adds bill
 * numbers, and buildAuditTips then removes repeats and the text markers. The static HELPER is
 * shared by the hyperlink and status-modify paths to read an archive's billstatus by primary key.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.opmc.pbs.business.license.PBSCertCommonHelper;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;

/**
 * 绩效档案列表插件
 */
public class PerffileBillListPlugin extends HRDataBaseList {
    private static final String DEPEMP_PERSON_NAME = "depemp_person_name";
    /**
     * Operation keys compared with getOperateKey(); they must stay compile-time constants because
     * afterDoOperation uses them as switch labels.
     */
    private static final String SHOWHISVERSION = "hisversion";
    /**
     * Also used by length in showHisVersionListPage to trim the current page id.
     */
    private static final String HISVERSION_FORMID = "pmd_perffilehislist";
    private static final String AUDIT = "audit";
    private static final String CANCEL = "unsubmit";
    private static final String SUBMIT = "submit";
    private static final String DELETE = "donothing_delete";
    private static final String INVALID = "invalid";
    private static final String TREE_FORMID = "pmd_perffiletreelist";
    private static final Log LOGGER = LogFactory.getLog(PerffileBillListPlugin.class);

    /**
     * Static and bound to the pmd_perffile entity, so every instance of this plugin reads archives
     * through the same helper.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pmd_perffile");

    private static final String NAME = "name";
    private static final String BILLNO = "billno";
    private static final String MODIFY = "modifyarchivesstatus";
    private static final String MODIFYRECORD = "modifyrecord";
    private static final String OP_BATCH_NEW = "batchnew";
    /**
     * Passed unchanged to PBSCertCommonHelper after an audit.
     */
    private static final String APP_ID = "24E/XB8SQUZU";

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Default link handling is cancelled for every field, so clicking a link in any column
        // other than NAME does nothing.
        args.setCancel(true);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (NAME.equals(fieldName)) {
            IFormView formView = this.getView();
            if (formView instanceof IListView) {
                IListView listView = (IListView) formView;
                // 打开绩效档案详情界面
                Long perffileId = (Long) listView.getFocusRowPkId();
                BaseShowParameter showParameter = new BaseShowParameter();
                showParameter.setFormId("pmd_perffile_detail");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // 暂存状态的档案以修订方式打开，其余只读查看
                DynamicObject perffile = HELPER.queryOne("billstatus", perffileId);
                // For example, status "A" (saved draft) keeps the default status and adds
                // fromPage=revise; any other status, such as "C", opens the form read-only.
                if (!"A".equals(perffile.getString("billstatus"))) {
                    showParameter.setStatus(OperationStatus.VIEW);
                } else {
                    showParameter.setCustomParam("fromPage", "revise");
                }
                showParameter.setPkId(perffileId);
                // 设置页面识别,从一个档案穿透到另一个档案
                showParameter.setPageId(getView().getPageId() + getView().getFormShowParameter().getAppId() + this.getFocusRowPkId());
                this.getView().showForm(showParameter);
            }
        }
    }

    /**
     * Adds no organization restriction when there is no parent view or when the parent is the
     * epa_apphome form.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // 获取父视图
        IFormView parentView = this.getView().getParentView();
        // 判断是否为应用主页
        if (parentView != null && "epa_apphome".equals(parentView.getFormShowParameter().getFormId())) {
            return;
        }
        if (parentView != null) {
            // 按当前用户有权限的组织过滤
            HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "36", AppMetadataCache.getAppInfo(parentView.getFormShowParameter().getAppId()).getId(), "pmd_perffile", "47150e89000000ac", false);
            // When the user may see all organizations no filter is set; otherwise pmdorg is
            // limited to the permitted organization ids.
            if (!result.hasAllOrgPerm()) {
                e.setMainOrgQFilter(new QFilter("pmdorg", "in", result.getHasPermOrgs()));
            }
        }

    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // 设置列表默认冻结列
        List<String> fixedColumnList = Arrays.asList("fseq", "person.headsculpture", "depemp.person.name", "depemp.person.number", "number", "name", "billno");
        fixedColumnList.forEach(column -> {
            if (args.getListColumn(column) != null) {
                args.getListColumn(column).setFixed(true);
            }
        });

        // 如果选择绩效档案,名称取消超链接
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        // In lookup (selection) mode the name link is turned off, so clicking a name does not
        // reach billListHyperLinkClick and open the detail form.
        if (parameter.isLookUp()) {
            IListColumn listColumn = args.getListColumn(NAME);
            listColumn.setHyperlink(false);
        }
    }


    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // 移除人员相关过滤条件中值为空的OR嵌套条件
        args.setListDataProvider(new ListDataProvider() {

            @Override
            public List<QFilter> getQFilters() {
                List<QFilter> qFilters = super.getQFilters();
                for (QFilter qFilter : qFilters) {
                    String property = qFilter.getProperty();
                    // Only filters whose property path contains the substring "person" are
                    // checked.
                    if (property.contains("person")) {
                        List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                        for (QFilter.QFilterNest nest : nests) {
                            QFilter filter = nest.getFilter();
                            // A nest is removed only when it is joined by OR and its value equals
                            // QEmptyValue.value. AND nests and OR nests with real values stay. The
                            // filter string is logged before and after each removal.
                            if ("OR".equals(nest.getOp()) && QEmptyValue.value.equals(filter.getValue())) {
                                LOGGER.info("before clear nest filter string : " + qFilter.toString());
                                nest.remove();
                                LOGGER.info("cleared nest filter string : " + qFilter.toString());
                            }
                        }
                    }
                }
                return qFilters;
            }
        });
    }

    /**
     * Checks certificate counts through the map from verifyCertCount. A WARNING or EXCEED infoType
     * shows a tip and returns false, so the operation goes on. FORBIDDEN shows an error, cancels
     * and returns true. Any other or missing infoType does nothing. Any exception cancels the
     * operation and shows the exception message.
     */
    private boolean certValidate(BeforeDoOperationEventArgs args) {
        boolean result = false;
        try {
            Map<String, String> verifyCert = PersonCertCommonHelper.verifyCertCount();
            if (StringUtils.equals("WARNING", verifyCert.get("infoType")) || StringUtils.equals("EXCEED", verifyCert.get("infoType"))) {
                this.getView().showTipNotification(verifyCert.get("certDetailMessage"));
            } else if (StringUtils.equals("FORBIDDEN", verifyCert.get("infoType"))) {
                this.getView().showErrorNotification(verifyCert.get("certDetailMessage"));
                args.setCancel(true);
                result = true;
            }
        } catch (Exception exp) {
            args.setCancel(true);
            result = true;
            this.getView().showErrorNotification(exp.getMessage());
        }
        return result;
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The parent handler runs first, so the checks below apply only after its own handling.
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        //证书张数校验
        if (HRStringUtils.equals(OP_BATCH_NEW, operateKey)) {
            certValidate(args);
        }
        if (HRStringUtils.equals(AUDIT, operateKey) || HRStringUtils.equals(MODIFY, operateKey)) {
            //许可验证
            boolean isLicenseVerificationTime = PersonCertCommonHelper.isLicenseVerificationTime();
            // When the helper reports that license verification applies, the hbss_licexpire modal
            // opens and both audit and status-modify are cancelled.
            if (isLicenseVerificationTime) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("hbss_licexpire");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(showParameter);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operationKey = afterDoOperationEventArgs.getOperateKey();
        switch (operationKey) {
            case SHOWHISVERSION:
                showHisVersionListPage();
                break;
            case AUDIT:
                // Runs in order: certificate tip, then bill-number prefixes, then deduplication.
                // postAuditErrInfosProcess skips messages containing "error", and buildAuditTips
                // strips that marker, so swapping the two calls would add prefixes to the marked
                // messages.
                PBSCertCommonHelper.showWarningOrErrorTip(APP_ID, "pmd_perffile", getView());
                postAuditErrInfosProcess(AUDIT, afterDoOperationEventArgs);
                buildAuditTips(afterDoOperationEventArgs);
                break;
            case CANCEL:
                postAuditErrInfosProcess(CANCEL, afterDoOperationEventArgs);
                break;
            case SUBMIT:
                postAuditErrInfosProcess(SUBMIT, afterDoOperationEventArgs);
                break;
            case DELETE:
                postAuditErrInfosProcess(DELETE, afterDoOperationEventArgs);
                //清空勾选框
                IListView listView = (IListView) this.getView();
                listView.clearSelection();
                listView.refresh();
                break;
            case INVALID:
                postAuditErrInfosProcess(INVALID, afterDoOperationEventArgs);
                break;
            case MODIFY:
                modifyArchivesStatus(afterDoOperationEventArgs);
                break;
            case MODIFYRECORD:
                showModifyRecordListPage();
                break;
            case OP_BATCH_NEW:
                // 批量新增
                showBatchOpView("0");
                break;
            default:
                break;
        }

    }

    private void showBatchOpView(String opType) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("pmd_batchopguide");
        // The request trace id becomes the batchId handed to the guide form, tying that guide run
        // to this request.
        String batchId = RequestContext.get().getTraceId();
        formShowParameter.setCustomParam("type", opType);
        formShowParameter.setCustomParam("batchId", batchId);
        formShowParameter.setShowTitle(true);

        // "0" gets the batch-new caption and "1" the batch-invalid caption. Any other value opens
        // the guide with no caption set.
        if (opType.equals("0")) {
            String caption = ResManager.loadKDString("批量新增", "PerffileBillListPlugin_7", "opmc-pmd-formplugin");
            formShowParameter.setCaption(caption);
        } else if (opType.equals("1")) {
            String caption = ResManager.loadKDString("批量失效", "PerffileBillListPlugin_8", "opmc-pmd-formplugin");
            formShowParameter.setCaption(caption);
        }

        getView().showForm(formShowParameter);
    }

    /**
     * Runs after an audit. Across all validation results, the first message seen for each pk has
     * "error" removed. Later messages for the same pk are deleted if they contain "error" and kept
     * otherwise. For example, pk 100 with "errorA", "errorB" and "cert note" ends with "A" and
     * "cert note".
     */
    private void buildAuditTips(AfterDoOperationEventArgs eventArgs) {
        OperationResult operationResult = eventArgs.getOperationResult();
        // Holds the pk values already seen. It is shared across every ValidateResult, so repeats
        // are found even when they come from different results.
        Set<Long> existId = new HashSet<>(16);
        if (operationResult != null) {
            ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
            if (!validateResultCollection.isSuccess()) {
                List<ValidateResult> validateResults = validateResultCollection.getValidateErrors();
                for (ValidateResult validateResult : validateResults) {
                    List<OperateErrorInfo> operateErrorInfos = validateResult.getAllErrorInfo();
                    for (int i = 0; i < operateErrorInfos.size(); i++) {
                        OperateErrorInfo operateErrorInfo = operateErrorInfos.get(i);
                        String message = operateErrorInfo.getMessage();
                        if (HRStringUtils.isNotEmpty(message)) {
                            // Any non-empty error message makes the operation result show its
                            // messages.
                            operationResult.setShowMessage(true);
                            // HashSet.add returns false for a pk already seen, which is how a
                            // repeat message is told apart from the first one.
                            if (existId.add((Long) operateErrorInfo.getPkValue())) {
                                // 新的信息清理标识 error
                                String result = message.replace("error", "");
                                operateErrorInfo.setMessage(result);
                            } else {
                                // 去除重复的错误信息,保留证书审核提示
                                if (message.contains("error")) {
                                    operateErrorInfos.remove(i);
                                    // Stepping the index back balances the shift that remove
                                    // causes, so the element that moved into slot i is not
                                    // skipped.
                                    i--;
                                }
                            }
                        }
                    }
                }
            }
            String message = operationResult.getMessage();
            // Only a result message carrying the "filecertwarn" marker leads to the notifications
            // below.
            if (HRStringUtils.isNotEmpty(message) && message.contains("filecertwarn")) {
                // 1.判断审核是否出错
                ValidateResultCollection validateResult = eventArgs.getOperationResult().getValidateResult();
                // On full validation success the backend message is hidden and a success notice is
                // shown. In every case the message is then shown as a tip with the marker removed.
                if (validateResult.isSuccess()) {
                    // 审核成功隐藏后端提示
                    operationResult.setShowMessage(false);
                    // 完成审核提示
                    String preMsg = ResManager.loadKDString("审核成功。", "PerffileBillListPlugin_3", "opmc-pmd-formplugin");
                    this.getView().showSuccessNotification(preMsg);
                }
                String result = message.replace("filecertwarn", "");
                this.getView().showTipNotification(result);
            }

        }
    }


    /**
     * 处理操作错误信息
     */
    private void postAuditErrInfosProcess(String operation, AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Only the first ValidateResult is rewritten. For SUBMIT every message is replaced by one
        // fixed text. With more than one error, each message gets its bill number as a prefix, as
        // in "X001:msg", unless it already contains that number or contains "error". A single
        // error is set back unchanged.
        if (afterDoOperationEventArgs.getOperationResult().getValidateResult().errorSize() > 0) {
            List<OperateErrorInfo> errInfos = afterDoOperationEventArgs.getOperationResult().getValidateResult().getValidateErrors().get(0).getAllErrorInfo();
            Map<Object, String> billNos = afterDoOperationEventArgs.getOperationResult().getBillNos();
            List<OperateErrorInfo> retErrorInfos = errInfos.stream().map(errorInfo -> {
                String message = errorInfo.getMessage();
                if (HRStringUtils.equals(SUBMIT, operation)) {
                    message = ResManager.loadKDString("仅支持提交“暂存”状态的单据。", "PerffileBillListPlugin_4", "opmc-pmd-formplugin");
                }
                if (errInfos.size() > 1) {
                    // 多条数据时在错误信息前加上单据编号
                    if (!message.contains(billNos.get(errorInfo.getPkValue().toString())) && !message.contains("error")) {
                        errorInfo.setMessage(billNos.get(errorInfo.getPkValue().toString()) + ":" + message);
                    }
                } else {
                    errorInfo.setMessage(message);
                }
                return errorInfo;
            }).collect(Collectors.toList());
            // The mapped list holds the same mutated error objects, and writing it back replaces
            // the first result's error list.
            afterDoOperationEventArgs.getOperationResult().getValidateResult().getValidateErrors().get(0).setAllErrorInfo(retErrorInfos);
        }
    }

    /**
     * 展示历史版本列表，重新打开pmd_perffiletreelist（历史版本列表页面）
     */
    private void showHisVersionListPage() {
        ListShowParameter showParameter = new ListShowParameter();
        //过滤历史版本
        showParameter.getListFilterParameter().getQFilters().add(new QFilter("billstatus", "in", new String[]{"C", "D"}));
        showParameter.getListFilterParameter().getQFilters().add(new QFilter("iscurrentversion", "!=", "1"));
        showParameter.setBillFormId(HISVERSION_FORMID);
        showParameter.setFormId(TREE_FORMID);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Removes as many leading characters from the current page id as HISVERSION_FORMID has
        // (19), then appends HISVERSION_FORMID. Repeat clicks from the same list therefore produce
        // the same page id.
        showParameter.setPageId(getView().getPageId().substring(HISVERSION_FORMID.length()) + HISVERSION_FORMID);
        getView().showForm(showParameter);
    }

    /**
     * 修改归档状态
     **/
    private void modifyArchivesStatus(AfterDoOperationEventArgs args) {
        // 不支持批量修订人员档案
        if (this.getSelectedRows().size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("此功能不支持批量操作。", "PerffileBillListPlugin_5", "opmc-pmd-formplugin"));
            return;
        }
        Long perffileId = (Long) this.getSelectedRows().getPrimaryKeyValues()[0];
        DynamicObject perffile = HELPER.loadSingle(perffileId);
        // Only archives in status "C" (audited, as the tip states) can have their status modified.
        if (!"C".equals(perffile.getString("billstatus"))) {
            this.getView().showTipNotification(ResManager.loadKDString("仅支持修订状态为：“已审核”的档案。", "PerffileBillListPlugin_6", "opmc-pmd-formplugin"));
            return;
        }
        // 创建修改记录表
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("pmd_perffilemodify");
        // The modify form receives the archive key through the perffileId custom parameter.
        baseShowParameter.setCustomParam("perffileId", perffileId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(baseShowParameter);
    }

    /**
     * 修订记录
     **/
    private void showModifyRecordListPage() {
        ListShowParameter showParameter = new ListShowParameter();
        // Opens the generic bos_list form over pmd_perffilemodify bills.
        showParameter.setFormId("bos_list");
        showParameter.setBillFormId("pmd_perffilemodify");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        //获取字段名
        String fieldName = args.getFieldName();
        //获得字段过滤条件
        List<QFilter> empGroupFilters = args.getQfilters();
        // For both pmdperson.id and pmdperson.name, a fixed bussinessfield.id condition is
        // appended to the F7 filter list in place.
        switch (fieldName) {
            case "pmdperson.id":
            case "pmdperson.name":
                QFilter empGroupFilter = new QFilter("bussinessfield.id", "=", 105010L);
                empGroupFilters.add(empGroupFilter);
                break;
            default:
                break;
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        // 获取查询列表的字段名
        String fieldName = args.getFieldName();
        // 根据列字段控制
        switch (fieldName) {
            // Only pmdperson.name gets the fixed bussinessfield.id condition here. Other column
            // filters are left as the parent set them.
            case "pmdperson.name":
                // 获取查询列表中的条件
                List<QFilter> empGroupFilters = args.getQFilters();
                QFilter empGroupFilter = new QFilter("bussinessfield.id", "=", 105010L);
                empGroupFilters.add(empGroupFilter);
                break;
            default:
                break;
        }
    }
}
