package kd.opmc.pmd.formplugin.web.perffile;

import static kd.opmc.pmd.formplugin.web.HrRecords.*;
import static kd.bos.servicehelper.permission.PermissionServiceHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.*;
import kd.bos.entity.validate.*;
import kd.bos.form.*;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.*;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.FormView.Notice;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.*;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PerffileBillListPluginTest {

    private static final Notice LIC = new Notice("error", "许可校验失败：未找到有效的许可证书。");
    private DynamicObject org;
    private Employee zhang, li;

    @BeforeEach
    void setUp() {
        reset();
        grantAllOrgs(USER);
        org = perfOrg("P01", "绩效");
        zhang = employee("E001", "张三", adminOrg("A01", "研发"));
        li = employee("E002", "李四", zhang.depemp().getDynamicObject("adminorg"));
    }

    private static ListView list(boolean lookUp) {
        var p = new ListShowParameter();
        p.setBillFormId("pmd_perffile");
        p.setAppId("pmd");
        p.setLookUp(lookUp);
        return FormView.open(p);
    }

    private static List<Object> rows(String parentForm) {
        var p = new FormShowParameter();
        p.setFormId(parentForm);
        var parent = FormView.open(p);
        parent.showForm(list(false).getFormShowParameter());
        return pks(((ListView) parent.getChildView("pmd_perffile")).getRows());
    }

    private static List<Object> pks(List<DynamicObject> rows) {
        return rows.stream().map(DynamicObject::getPkValue).toList();
    }

    private static List<Object> query(String entity, List<QFilter> filters) {
        return pks(List.of(new HRBaseServiceHelper(entity).query("id", filters.toArray(QFilter[]::new))));
    }

    private static void after(ListView list, String key, OperationResult r) {
        list.getPlugin(PerffileBillListPlugin.class).afterDoOperation(new AfterDoOperationEventArgs(list, key, r));
    }

    private static OperationResult result(Object... pkMessages) {
        var r = new OperationResult();
        var v = new ValidateResult();
        for (int i = 0; i < pkMessages.length; i += 2) {
            v.addErrorInfo(new OperateErrorInfo((String) pkMessages[i + 1], ErrorLevel.Error, pkMessages[i]));
            r.getBillNos().put(pkMessages[i].toString(), "N" + pkMessages[i]);
        }
        r.getValidateResult().addValidateError(v);
        return r;
    }

    private static List<String> messages(OperationResult r) {
        return r.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).toList();
    }

    private static List<String> shown(ListView list) {
        return list.getShownForms().stream().map(p -> p.getFormId() + " " + p.getOpenStyle().getShowType()).toList();
    }

    @Test
    void nameLinkOpensFile() {
        var draft = perffile(zhang, org, "A");
        var done = perffile(li, org, "C");
        var list = list(false);
        list.clickHyperLink("billno", done.getPkValue());
        list.clickHyperLink("name", draft.getPkValue());
        list.clickHyperLink("name", done.getPkValue());
        assertEquals(List.of("pmd_perffile_detail MainNewTabPage", "pmd_perffile_detail MainNewTabPage"), shown(list));
        var a = (BaseShowParameter) list.getShownForms().get(0);
        assertEquals(draft.getPkValue(), a.getPkId());
        assertEquals(list.getPageId() + "pmd" + draft.getPkValue(), a.getPageId());
        assertEquals("revise", a.getCustomParam("fromPage"));
        assertEquals(OperationStatus.VIEW, list.getShownForms().get(1).getStatus());
    }

    @Test
    void rowsByPermission() {
        var mine = perffile(zhang, org, "C");
        perffile(li, perfOrg("P02", "其他"), "C");
        clearGrants();
        grantOrgs(USER, List.of((Long) org.getPkValue()));
        assertEquals(2, list(false).getRows().size());
        assertEquals(2, rows("epa_apphome").size());
        assertEquals(List.of(mine.getPkValue()), rows("pmd_exportinitdata"));
        grantAllOrgs(USER);
        assertEquals(2, rows("pmd_exportinitdata").size());
    }

    @Test
    void frozenColumnsAndLookup() {
        var list = list(false);
        assertEquals(List.of("fseq", "person.headsculpture", "name", "billno", "depemp.person.name", "depemp.person.number"),
                list.getColumns().stream().filter(IListColumn::isFixed).map(IListColumn::getListFieldKey).toList());
        assertFalse(list(true).getColumns().get(2).isHyperlink());
    }

    @Test
    void personFilterDropsOnlyEmptyOrNests() {
        var a = perffile(zhang, org, "C");
        var b = perffile(li, org, "C");
        b.set("pmdperson", perfGroup("G"));
        new HRBaseServiceHelper("pmd_perffile").saveOne(b);
        var list = list(false);
        var empty = new QFilter("pmdperson", "=", QEmptyValue.value);
        list.setUserFilters(List.of(new QFilter("person.name", "=", "李四").or(empty)));
        assertEquals(List.of(b.getPkValue()), pks(list.getRows()));
        list.setUserFilters(List.of(new QFilter("person.name", "=", "李四").or(new QFilter("name", "=", "张三")).and(empty)));
        assertEquals(List.of(a.getPkValue()), pks(list.getRows()));
        list.setUserFilters(List.of(new QFilter("billno", "=", "E002").or(empty)));
        assertEquals(2, list.getRows().size());
    }

    @Test
    void licenceRefusesBatchnewAuditAndModify() {
        var list = list(false);
        assertNull(list.invokeOperation("batchnew"));
        assertNull(list.invokeOperation("audit"));
        assertNull(list.invokeOperation("modifyarchivesstatus"));
        assertEquals(List.of(LIC), list.getNotifications());
        after(list, "batchnew", new OperationResult());
        assertEquals(List.of("hbss_licexpire Modal", "hbss_licexpire Modal", "pmd_batchopguide Modal"), shown(list));
        var g = list.getShownForms().get(2);
        assertEquals("0", g.getCustomParam("type"));
        assertEquals(RequestContext.get().getTraceId(), g.getCustomParam("batchId"));
        assertEquals("批量新增", g.getCaption());
    }

    @Test
    void messagesAfterOperations() {
        var a = perffile(zhang, org, "C");
        var list = list(false);
        var r = result(1L, "msg", 2L, "N2 x", 3L, "error x");
        list.invokeOperation("unsubmit", r);
        assertEquals(List.of("N1:msg", "N2 x", "error x"), messages(r));
        list.invokeOperation("submit", r = result(1L, "x"));
        assertEquals(List.of("仅支持提交“暂存”状态的单据。"), messages(r));
        list.selectRows(a.getPkValue());
        new HRBaseServiceHelper("pmd_perffile").deleteByFilter(null);
        list.invokeOperation("donothing_delete", result(a.getPkValue(), "ok"));
        assertTrue(list.getSelectedRows().isEmpty());
        assertTrue(list.getRows().isEmpty());
    }

    @Test
    void auditDropsRepeatedErrorsAndShowsCertTip() {
        var list = list(false);
        var r = result(100L, "errorA", 100L, "errorB", 100L, "errorC", 100L, "cert", 200L, "other");
        var ok = new OperationResult();
        r.setMessage("filecertwarn余");
        ok.setMessage("filecertwarn余");
        after(list, "audit", r);
        after(list, "audit", ok);
        assertEquals(List.of("A", "N100:cert", "N200:other"), messages(r));
        assertFalse(ok.isShowMessage());
        var tip = new Notice("tip", "余");
        assertEquals(List.of(LIC, tip, LIC, new Notice("success", "审核成功。"), tip), list.getNotifications());
    }

    @Test
    void otherOperations() {
        var c = perffile(zhang, org, "C");
        var a = perffile(li, org, "A");
        var old = perffile(zhang, org, "D");
        old.set("iscurrentversion", "0");
        new HRBaseServiceHelper("pmd_perffile").saveOne(old);
        var list = list(false);
        list.invokeOperation("hisversion");
        list.selectRows(c.getPkValue());
        after(list, "modifyarchivesstatus", null);
        list.invokeOperation("modifyrecord");
        list.selectRows(c.getPkValue(), a.getPkValue());
        after(list, "modifyarchivesstatus", null);
        list.selectRows(a.getPkValue());
        after(list, "modifyarchivesstatus", null);
        assertEquals(List.of("pmd_perffiletreelist MainNewTabPage", "pmd_perffilemodify Modal", "bos_list MainNewTabPage"), shown(list));
        var h = (ListShowParameter) list.getShownForms().get(0);
        assertEquals("pmd_perffilehislist", h.getBillFormId());
        assertEquals(List.of(old.getPkValue()), query("pmd_perffile", h.getListFilterParameter().getQFilters()));
        assertEquals(c.getPkValue(), list.getShownForms().get(1).getCustomParam("perffileId"));
        assertEquals("pmd_perffilemodify", ((ListShowParameter) list.getShownForms().get(2)).getBillFormId());
        assertEquals(List.of(new Notice("tip", "此功能不支持批量操作。"), new Notice("tip", "仅支持修订状态为：“已审核”的档案。")),
                list.getNotifications());
    }

    @Test
    void personGroupPickers() {
        var perf = perfGroup("G1");
        save("hbss_empgroup", "number", "G2");
        var list = list(false);
        for (List<QFilter> f : List.of(list.filterContainerBeforeF7Select("pmdperson.id").getQfilters(),
                list.filterContainerBeforeF7Select("pmdperson.name").getQfilters(),
                list.filterColumnSetFilter("pmdperson.name").getQFilters())) {
            assertEquals(List.of(perf.getPkValue()), query("hbss_empgroup", f));
        }
    }
}
