/*
 * Drives the pmd_batchopguide wizard for creating personal performance files in batch. Relations
 * are filtered by scope (filtertype 1) or by picked employees (filtertype 2) and split into a
 * to-execute grid and a not-executed grid, and each tab caption counts its rows. Creating runs
 * PerffileBatchAddTask at once and opens a progress form; closing that form closes the wizard and
 * refreshes the list. Exports, permission and data-permission gates, picker limits and the perf
 * org cache are checked as well, each test starting from admin org A1, mapped to perf org P1, as
 * the user's only permitted org.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import static kd.opmc.pmd.formplugin.web.HrRecords.*;
import static kd.bos.servicehelper.permission.PermissionServiceHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.LongStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class PerffileBatchAddPluginTest {

    /**
     * The permission item on pmd_perffile that the add right needs; without it, the
     * no-add-permission notice appears.
     */
    private static final String ITEM = "47156aff000000ac";
    /**
     * The detail reason given for a relation whose employee already has a file in the same perf
     * org.
     */
    private static final String DUP = "该绩效管理组织已存在档案，不可重复创建。";
    private DynamicObject org;
    private DynamicObject pOrg;

    @BeforeEach
    void setUp() {
        reset();
        grantPermItem(USER, "pmd_perffile", ITEM);
        org = adminOrg("A1", "研发部");
        pOrg = perfOrg("P1", "绩效一部");
        save("hrcs_perforgstrategy", "adminorg", org, "perforg", pOrg);
        grantOrgs(USER, List.of(org.getLong("id")));
    }

    private FormView byOrg(FormView v) {
        return filter(v, "1", "adminorg", List.of(org.getPkValue()));
    }

    private static ListView list() {
        ListView list = openList("pmd_perffile");
        // batchnew as after a passed licence check (the licence stand-in always refuses)
        list.getPlugin(PerffileBillListPlugin.class).afterDoOperation(new AfterDoOperationEventArgs(
                new FormOperate("batchnew", list), "batchnew", new OperationResult()));
        return list;
    }

    private static FormView wizard() {
        return list().getChildView("pmd_batchopguide");
    }

    /**
     * Custom param type 1 opens the expire variant, whose confirm tab shows btnexpire instead of
     * btncreate.
     */
    private static FormView expireWizard() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("pmd_batchopguide");
        p.setCustomParam("type", "1");
        return FormView.open(p);
    }

    // the host's click after a beforeClick that passed
    private static void click(FormView v, String key) {
        v.getPlugin(PerffileBatchAddPlugin.class).click(new EventObject(v.getControl(key)));
    }

    /**
     * Sets the filter type, then the value of a field on that panel, then runs the filter click.
     */
    private static FormView filter(FormView v, String type, String key, Object value) {
        v.getModel().setValue("filtertype", type);
        v.getModel().setValue(key, value);
        click(v, "btnfilter");
        return v;
    }

    /**
     * Returns the ids sorted, so the order of rows in the grid does not matter.
     */
    private static List<Long> grid(FormView v, String entry, String field) {
        return v.getModel().getEntryEntity(entry).stream().map(r -> r.getLong(field + ".id")).sorted().toList();
    }

    private static String notes(FormView v) {
        return v.getNotifications().toString();
    }

    private static void seen(FormView v, String text) {
        assertTrue(notes(v).contains(text), notes(v));
    }

    private static String caption(FormView v, String page) {
        return v.getControlMetadata(page).get("text").toString();
    }

    @Test
    void openShowsButtonsAndPanels() {
        // With no grants, the wizard does not open and the list shows the no-add-permission
        // notice.
        clearGrants();
        ListView list = list();
        assertNull(list.getChildView("pmd_batchopguide"));
        seen(list, "无“个人绩效档案”的“新增”权限，请联系管理员。");
        grantPermItem(USER, "pmd_perffile", ITEM);
        FormView v = wizard();
        // The first tab shows only cancel and filter; the confirm tab swaps filter for previous
        // and create.
        assertTrue(v.isVisible("btncancel") && v.isVisible("btnfilter"));
        assertFalse(v.isVisible("btnpre") || v.isVisible("btncreate") || v.isVisible("btnexpire"));
        v.<Tab>getControl("tabap").selectTab("confirmlist");
        assertTrue(v.isVisible("btnpre") && v.isVisible("btncreate") && !v.isVisible("btnexpire") && !v.isVisible("btnfilter"));
        // Filter type 2 shows the by-person panel, and type 1 shows the by-scope panel.
        v.getModel().setValue("filtertype", "2");
        assertTrue(v.isVisible("byperson") && !v.isVisible("byscope"));
        v.getModel().setValue("filtertype", "1");
        assertTrue(v.isVisible("byscope") && !v.isVisible("byperson"));
        FormView expire = expireWizard();
        expire.<Tab>getControl("tabap").selectTab("confirmlist");
        assertTrue(expire.isVisible("btnexpire") && !expire.isVisible("btncreate"));
    }

    @Test
    void filterByScopeSplitsRelations() {
        DynamicObject pOrg2 = perfOrg("P2", "绩效二部");
        Employee a = employee("E1", "张三", org);
        Employee b = employee("E2", "李四", org);
        Employee c = employee("E3", "王五", org);
        Employee d = employee("E4", "赵六", org);
        Employee e = employee("E5", "钱七", org);
        employee("E6", "孙八", adminOrg("A2", "市场部"));
        // b has a file in P1 with status C, so b goes to the not-executed grid; c's P1 file has
        // status D and e's file is in P2, so both stay in the to-execute grid.
        DynamicObject taken = perffile(b, pOrg, "C");
        perffile(c, pOrg, "D");
        perffile(e, pOrg2, "C");
        // With its entry relation record deleted, d appears in neither grid, and E6 falls outside
        // A1.
        new HRBaseServiceHelper("hrpi_empentrel").deleteByFilter(new QFilter[]{new QFilter("employee", "=", d.employee().getPkValue())});
        FormView v = byOrg(wizard());
        assertEquals(List.of(a.relation().getLong("id"), c.relation().getLong("id"), e.relation().getLong("id")),
                grid(v, "entryentity", "todoempposorgrel"));
        // The not-executed row refers to b's existing file, not to b's relation, and carries
        // reason 4.
        assertEquals(List.of(taken.getLong("id")), grid(v, "noexecuteentry", "noempposorgrel"));
        assertEquals("4", v.getModel().getEntryEntity("noexecuteentry").get(0).getString("reason"));
        assertEquals(DUP, v.getModel().getEntryEntity("noexecuteentry").get(0).getString("detailreason"));
        // The captions count the rows, 3 and 1, and the filter moves the wizard to the confirmlist
        // tab.
        assertEquals("待执行人员名单（3）", caption(v, "tabpageap2"));
        assertEquals("不满足条件人员名单（1）", caption(v, "tabpageap3"));
        assertEquals("confirmlist", v.<Tab>getControl("tabap").getCurrentTab());
    }

    @Test
    void filterByPersonTakesPickedEmployees() {
        Employee a = employee("E1", "张三", org);
        employee("E2", "李四", org);
        FormView v = wizard();
        v.getModel().setValue("filtertype", "2");
        // The person picker takes depemp ids and yields that employee's relation.
        v.<BasedataEdit>getControl("addemployeef7").pick(a.depemp().getPkValue());
        click(v, "btnfilter");
        assertEquals(List.of(a.relation().getLong("id")), grid(v, "entryentity", "todoempposorgrel"));
        // Filtering with no person picked shows a notice and leaves the to-execute grid empty.
        filter(v, "2", "addemployeef7", null);
        seen(v, "请选择人员。");
        assertTrue(v.getModel().getEntryEntity("entryentity").isEmpty());
    }

    @Test
    void createMakesFilesAndClosesWizard() {
        Employee a = employee("E1", "张三", org);
        ListView list = list();
        FormView v = byOrg(list.getChildView("pmd_batchopguide"));
        // The task runs before the progress form opens, so the new file can be read right away.
        click(v, "btncreate");
        DynamicObject file = new HRBaseServiceHelper("pmd_perffile").queryOne("id", new QFilter[]{new QFilter("depemp", "=", a.depemp().getPkValue())});
        // Each reference on the file matches the relation it came from, and the perf org comes
        // from A1's mapping to P1.
        for (String k : new String[]{"person", "employee", "adminorg", "position", "company", "job"}) {
            assertEquals(a.relation().getLong(k + ".id"), file.getLong(k + ".id"), k);
        }
        assertEquals("绩效一部", file.getString("pmdorg.name"));
        assertEquals("1", file.getString("iscurrentversion"));
        FormView progress = v.getChildView("pmd_batchtaskprogress");
        assertEquals("批量新增", progress.getFormShowParameter().getCaption());
        // Closing the progress form closes the wizard; the list then runs refresh once and shows
        // the new file.
        progress.close();
        assertTrue(v.isClosed());
        assertEquals(List.of("refresh"), list.getInvokedOperations());
        assertEquals(1, list.getRows().size());
        v = byOrg(wizard());
        // Filtering again now puts a's new file in the not-executed grid.
        assertEquals(List.of(file.getLong("id")), grid(v, "noexecuteentry", "noempposorgrel"));
    }

    @Test
    void exportsBothGrids() throws Exception {
        Employee a = employee("E1", "张三", org);
        // An isprimary of 1 is exported as 是.
        a.relation().set("isprimary", "1");
        new HRBaseServiceHelper("hrpi_empposorgrel").saveOne(a.relation());
        perffile(employee("E2", "李四", org), pOrg, "C").set("archivesstatus", "0");
        FormView v = byOrg(wizard());
        // exporteffect writes the to-execute grid and exportnoeffct writes the not-executed grid,
        // each as its own workbook.
        v.invokeOperation("exporteffect");
        assertEquals(List.of("姓名,工号,所属公司,行政组织,岗位,是否主任职", "张三,E1,研发部,研发部,岗位E1,是"), sheet(v, "待执行人员名单"));
        v.invokeOperation("exportnoeffct");
        assertEquals(List.of("姓名,工号,绩效管理组织,考核状态,不执行原因", "李四,E2,绩效一部,正常考核," + DUP), sheet(v, "不满足条件人员名单"));
    }

    private static List<String> sheet(FormView v, String name) throws Exception {
        // The latest client action must be the download of the workbook.
        FormView.ClientAction action = v.getClientActions().get(v.getClientActions().size() - 1);
        assertEquals("download", action.name());
        String url = (String) action.param();
        // Takes the path from hrexport/ up to the query string; the file name is the sheet title
        // plus today's date.
        String path = url.substring(url.indexOf("hrexport/"), url.indexOf('?'));
        assertTrue(path.endsWith("/" + name + "_" + HRDateTimeUtils.format(new Date(), "yyyyMMdd") + ".xlsx"), path);
        List<String> rows = new ArrayList<>();
        try (XSSFWorkbook book = new XSSFWorkbook(HRExportDataHelper.getExportFile(path))) {
            for (Row row : book.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                row.forEach(cell -> cells.add(cell.getStringCellValue()));
                rows.add(String.join(",", cells));
            }
        }
        return rows;
    }

    @Test
    void gatesStopFilterCreateAndExpire() {
        FormView v = wizard();
        // Replaces the permitted orgs with org 99 after the wizard has opened; the filter click
        // goes through the control and meets the data-permission check.
        grantOrgs(USER, List.of(99L));
        v.<Control>getControl("btnfilter").click();
        String changed = "对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。";
        seen(v, changed);
        // The same message is written to the operation log as its first entry.
        assertEquals(changed, LogServiceHelper.getEntries().get(0).message());
        seen(v, "许可校验失败");
        // After both notices, the filter, create and previous buttons are hidden and the
        // tabpageap2 page is gone.
        assertFalse(v.isVisible("btnfilter") || v.isVisible("btncreate") || v.isVisible("btnpre"));
        assertNull(v.getControlMetadata("tabpageap2"));
        grantAllOrgs(USER);
        FormView expire = expireWizard();
        expire.<Control>getControl("btnexpire").click();
        // With all orgs and the permission item granted, the expire click passes without any
        // notice.
        assertTrue(expire.getNotifications().isEmpty());
        // Clearing grants removes the permission item too, so after granting all orgs again only
        // the add-permission notice remains.
        clearGrants();
        grantAllOrgs(USER);
        expire.<Control>getControl("btnexpire").click();
        assertEquals("[Notice[kind=error, text=无“个人绩效档案”的“新增”权限，请联系管理员。]]", notes(expire));
    }

    @Test
    void createAfterCacheClearedKeepsPerfOrg() {
        Employee a = employee("E1", "张三", org);
        FormView v = byOrg(wizard());
        // Closing a wizard removes A1's cache entry set by v's filter, so the task has to ask the
        // strategy service.
        wizard().close();
        click(v, "btncreate");
        DynamicObject file = new HRBaseServiceHelper("pmd_perffile").queryOne("pmdorg,org", new QFilter[]{new QFilter("depemp", "=", a.depemp().getPkValue())});
        // Both pmdorg and org still get P1.
        assertEquals(List.of(pOrg.getLong("id"), pOrg.getLong("id")), List.of(file.getLong("pmdorg.id"), file.getLong("org.id")));
    }

    @Test
    void pickersAreLimitedAndChecked() {
        FormView v = wizard();
        for (String k : new String[]{"adminorg", "company", "addemployeef7"}) {
            v.<BasedataEdit>getControl(k).click();
        }
        List<String> filters = v.getShownForms().stream().map(f -> ((ListShowParameter) f).getListFilterParameter().getQFilters().toString()).toList();
        String ids = "[" + org.getPkValue() + "]";
        // The admin org and company pickers are limited to the permitted ids, and the person
        // picker to those admin orgs.
        assertEquals(List.of("[id in " + ids + "]", "[id in " + ids + "]", "[adminorg.id in " + ids + "]"), filters);
        // Picking 10001 orgs exceeds the limit: the notice shows and the field stays empty.
        v.<BasedataEdit>getControl("adminorg").pick(LongStream.rangeClosed(1, 10001).boxed().toList());
        seen(v, "数据量过大，请添加筛选条件，分批创建。");
        assertTrue(v.getModel().getDataEntity().getDynamicObjectCollection("adminorg").isEmpty());
        v.getModel().setValue("lowjoblevel", 5L);
        v.getModel().setValue("highjoblevel", 6L);
        // Choosing a job level scheme clears both job level bounds.
        v.getModel().setValue("joblevelscm", 1L);
        assertNull(v.getModel().getValue("lowjoblevel"));
        assertNull(v.getModel().getValue("highjoblevel"));
        employee("E1", "张三", org);
        byOrg(v);
        // The scope filter caches P1's id under A1's id as text, and closing the wizard removes
        // that entry.
        assertEquals(pOrg.getPkValue(), cache().get(String.valueOf(org.getPkValue())));
        v.close();
        assertNull(cache().get(String.valueOf(org.getPkValue())));
        grantAllOrgs(USER);
        // With all orgs granted, the admin org picker has no filter.
        FormView all = wizard();
        all.<BasedataEdit>getControl("adminorg").click();
        assertTrue(((ListShowParameter) all.getShownForms().get(0)).getListFilterParameter().getQFilters().isEmpty());
    }

    private static kd.bos.cache.LocalMemoryCache cache() {
        // Uses the same region and name as the task's cache, so both see the same entries.
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("hr_opmc", "PerffileBatchAddTask", null);
    }

    @Test
    void filterRulesAndErrors() {
        Employee a = employee("E1", "张三", org);
        employee("E2", "李四", org);
        DynamicObject type = save("hbss_laborreltype", "name", "劳动合同");
        // Only a's employee gets the labour relation type, so filtering by it leaves a alone.
        a.employee().set("laborreltype", type);
        FormView v = filter(wizard(), "1", "laborreltype", List.of(type.getPkValue()));
        assertEquals(List.of(a.relation().getLong("id")), grid(v, "entryentity", "todoempposorgrel"));
        // No relation matches isprimary 0, giving a notice, an empty grid and a caption count of
        // 0.
        filter(v, "1", "isprimary", "0");
        seen(v, "暂无数据。");
        assertTrue(v.getModel().getEntryEntity("entryentity").isEmpty());
        assertEquals("待执行人员名单（0）", caption(v, "tabpageap2"));
        // Clearing the only condition is refused with the at-least-one-condition notice.
        FormView empty = filter(wizard(), "1", "isprimary", null);
        seen(empty, "请至少选择一个筛选条件。");
        // Create with an empty to-execute grid is refused.
        click(empty, "btncreate");
        seen(empty, "待执行人员名单无数据");
        // 9999 more current primary relations in A1, on top of those of E1 and E2, make the match
        // too large.
        for (int i = 0; i < 9999; i++) {
            save("hrpi_empposorgrel", "adminorg", org, "isprimary", "1", "iscurrentversion", "1");
        }
        filter(empty, "1", "isprimary", "1");
        seen(empty, "数据量过大，请添加筛选条件，分批创建。");
    }
}
