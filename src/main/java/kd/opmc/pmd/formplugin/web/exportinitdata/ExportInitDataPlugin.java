/*
 * Exports performance-file initialization data to Excel after the "exportinitdata" operation
 * finishes. afterDoOperation checks the current user's admin-org data permission, reads rows from
 * ExportInItDataApplicationService and copies each row into a map keyed by export column. It then
 * swaps each row's buid for an organization number fetched in one second query. The finished list
 * goes to ListUtils.excute with MAX_INIT and makeExcel; makeExcel turns the list it receives into
 * a workbook via HRExportDataHelper, using getExportHead for the captions, and pushes a download
 * action to the browser. Map keys written in afterDoOperation must match the head keys in
 * getExportHead.
 */
package kd.opmc.pmd.formplugin.web.exportinitdata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.attachment.DisposableUrlParam;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.openservicehelper.permission.HRPermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.common.utils.ListUtils;
import kd.opmc.pmd.business.application.service.exportinitdata.ExportInItDataApplicationService;

public class ExportInitDataPlugin extends AbstractFormPlugin {
    private static final Log LOG = LogFactory.getLog(ExportInitDataPlugin.class);

    /**
     * 单次导出数据的最大条数
     */
    private static final int MAX_INIT = 60000;

    /**
     * Runs only for the operate key "exportinitdata"; every other operation gets just the
     * superclass handling. Any exception in the permission check, the queries or the export is
     * caught at the end, logged, and reported with one generic error notification.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();

        if ("exportinitdata".equals(operateKey)) {
            try {
                // 获取行政组织数据权限
                AuthorizedOrgResultWithSub authorizedAdminOrgsWithSub =
                        HRPermissionServiceHelper.getAuthorizedAdminOrgsWithSub(RequestContext.get()
                                        .getCurrUserId(), "24E05ECYZ6K0",
                                "pmd_perffile",
                                "47150e89000000ac",
                                "affiliateadminorg");
                LOG.info("AuthorizedOrgResultWithSub: {}", authorizedAdminOrgsWithSub);
                // 非全部组织权限时校验是否有权限组织
                if (!authorizedAdminOrgsWithSub.isHasAllOrgPerm()) {
                    // The authorized org ids are collected only to test whether any exist; an
                    // empty set stops the export with a notification before any data query runs.
                    // Users with all-org permission skip this test entirely.
                    Set<Long> authorizedAdminOrgIdSet =
                            authorizedAdminOrgsWithSub.getHasPermOrgsWithSub().stream().map(
                                    OrgSubInfo::getOrgId).collect(Collectors.toSet());
                    if (authorizedAdminOrgIdSet.isEmpty()) {
                        getView().showErrorNotification(ResManager.loadKDString("请先配置绩效档案数据权限。",
                                "ExportInitDataPlugin_11",
                                "opmc-pmd-formplugin"));
                        return;
                    }
                }

                DataSet rows = new ExportInItDataApplicationService().queryData();
                if (rows.isEmpty()) {
                    getView().showErrorNotification(ResManager.loadKDString("暂无可创建档案数据。",
                            "ExportInitDataPlugin_12",
                            "opmc-pmd-formplugin"));
                    // Closed before returning, so the empty DataSet is released on this path too.
                    rows.close();
                    return;
                }

                // Each row becomes a map whose keys match the head keys from getExportHead. buIds
                // collects the buid of every row in the same order, duplicates included, for the
                // single organization-number lookup below.
                List<Map<String, Object>> exportDataList = new ArrayList<>(16);
                List<Long> buIds = new ArrayList<>(16);
                for (Row row : rows) {
                    Map<String, Object> exportData = new HashMap<>(16);
                    exportData.put("id", row.getString("id"));
                    exportData.put("empnumber", row.getString("empnumber"));
                    exportData.put("ermname", row.getString("ermname"));
                    exportData.put("dempid", row.getString("dempid"));
                    exportData.put("orgnumber", row.getString("orgnumber"));
                    exportData.put("orgname", row.getString("orgname"));
                    exportData.put("posinumber", row.getString("posinumber"));
                    exportData.put("posiname", row.getString("posiname"));
                    // Every row gets the same fixed perfgroupid value rather than one read from
                    // the DataSet.
                    exportData.put("perfgroupid", "1090_S");
                    exportData.put("buid", row.getLong("buid"));
                    exportDataList.add(exportData);
                    buIds.add(row.getLong("buid"));
                }
                // The DataSet is closed once all rows are copied and before the second service
                // call, so it is not held open during the lookup.
                rows.close();
                // queryOrgNumber returns a map from buid to organization number, keyed by the same
                // Long values that were stored in each row map.
                Map<Long, String> orgNumber = new ExportInItDataApplicationService().queryOrgNumber(buIds);
                for (Map<String, Object> exportData : exportDataList) {
                    // The buid entry is overwritten in place: a found number replaces the long id,
                    // and a missing one becomes an empty string, so the column never holds the raw
                    // id. Example: buid 100 with map {100 → "A01"} exports "A01"; buid 200, absent
                    // from the map, exports "".
                    exportData.put("buid", orgNumber.get(exportData.get("buid")) == null ? "" : orgNumber.get(exportData.get("buid")));
                }
                // The whole list is passed together with MAX_INIT (60000) and makeExcel as the
                // callback; makeExcel builds one workbook from whatever list it is given.
                ListUtils.excute(exportDataList, MAX_INIT, this::makeExcel);
            } catch (Exception exception) {
                // makeExcel handles its own IOException and shows the same notification itself.
                getView().showErrorNotification(ResManager.loadKDString("导出异常，请联系管理员。",
                        "ExportInitDataPlugin_13",
                        "opmc-pmd-formplugin"));
                LOG.error(exception);
            }
        }
    }

    /**
     * Builds one workbook from the given rows and offers it for download. The file name ends with
     * the current day formatted as yyyyMMdd, so exports made on the same day share a name. When
     * HRExportDataHelper returns an empty URL, nothing is sent to the client and no message is
     * shown.
     */
    private void makeExcel(List<Map<String, Object>> exportDataList) {
        String excelName = ResManager.loadKDString("导出数据_绩效档案导入数据_{0}",
                "ExportInitDataPlugin_0",
                "opmc-pmd-formplugin",
                HRDateTimeUtils.format(new Date(), "yyyyMMdd"));

        List<HRExportHeadObject> headDataList = getExportHead();
        try {
            String exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
            if (!HRStringUtils.isEmpty(exportUrl)) {
                DisposableUrlParam param = new DisposableUrlParam();
                param.setEntityNum(this.getView().getEntityId());
                // The helper's URL is relative, so the domain context URL and a slash are
                // prefixed. The full path is then wrapped by
                // AttachmentServiceHelper.genCustomAttachUrl together with this view's entity id,
                // a permission item and pk id 0, and the result is sent to the client as a
                // "download" action.
                param.setPath(UrlService.getDomainContextUrl() + "/" + exportUrl);
                param.setPermItem("4730fc9f000004ae");
                param.setPkId(0L);
                String attachUrl = AttachmentServiceHelper.genCustomAttachUrl(param);
                IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
                clientViewProxy.addAction("download", attachUrl);
            }
        } catch (IOException e) {
            getView().showErrorNotification(ResManager.loadKDString("导出异常，请联系管理员。",
                    "ExportInitDataPlugin_13", "opmc-pmd-formplugin"));
            LOG.error(e);
        }
    }

    /**
     * 获取导出列表头的列
     *
     * @return 列
     */
    private List<HRExportHeadObject> getExportHead() {
        // Ten columns; each key must equal a map key set in afterDoOperation. By export time the
        // buid column holds the organization number, matching its caption, because
        // afterDoOperation has already replaced the id.
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        headDataList.add(new HRExportHeadObject("id", ResManager.loadKDString("任职经历ID",
                "ExportInitDataPlugin_1",
                "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("empnumber", ResManager.loadKDString("工号",
                "ExportInitDataPlugin_2",
                "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("ermname", ResManager.loadKDString("姓名",
                "ExportInitDataPlugin_3",
                "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("dempid", ResManager.loadKDString("组织人的行政组织ID",
                "ExportInitDataPlugin_4",
                "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("orgnumber", ResManager.loadKDString("行政组织编码",
                "ExportInitDataPlugin_5",
                "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("orgname", ResManager.loadKDString("行政组织名称",
                "ExportInitDataPlugin_6",
                "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("posinumber", ResManager.loadKDString("岗位编码",
                "ExportInitDataPlugin_7",
                "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("posiname", ResManager.loadKDString("岗位名称",
                "ExportInitDataPlugin_8",
                "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("buid", ResManager.loadKDString("人事管理组织.编码",
                "ExportInitDataPlugin_9",
                "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("perfgroupid", ResManager.loadKDString("绩效人员组编码",
                "ExportInitDataPlugin_10",
                "opmc-pmd-formplugin")));
        return headDataList;
    }
}
