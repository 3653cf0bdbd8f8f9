/*
 * Drives the performance-file detail form through a simulated FormView and checks what it shows
 * and how its operations respond. setUp clears the HrRecords store and builds one employee with
 * one performance file. Each test first adds its records (superiors, relations, activities,
 * results) and then calls open. open saves the file and opens the form, which loads what is stored
 * at that moment. Assertions read labels, visibility, entry grids, the page cache, child forms and
 * the notices the view collects, and some tests feed hand-built OperationResults to the form's
 * after-operation handling.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import static kd.opmc.pmd.formplugin.web.HrRecords.date;
import static kd.opmc.pmd.formplugin.web.HrRecords.save;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.*;
import kd.bos.entity.validate.*;
import kd.bos.form.*;
import kd.bos.form.control.*;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.*;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.formplugin.web.HrRecords;

class PerffileDetailEditTest {

    /**
     * Licence-check failure text that the form posts as a notice; the expected notice lists below
     * contain it several times, interleaved with the outcome messages.
     */
    private static final String LICENCE = "许可校验失败：未找到有效的许可证书。";

    /**
     * Rebuilt by setUp before each test; tests change file only before open, because open stores
     * it and the form reads the stored copy.
     */
    private HrRecords.Employee e;
    private DynamicObject file;
    /**
     * Set only by open, so every test that inspects the form must call open first.
     */
    private FormView view;

    @BeforeEach
    void setUp() {
        // Clears the records HrRecords holds, so queries such as the superiors list or the
        // activity entries see only what this test creates.
        HrRecords.reset();
        e = HrRecords.employee("E001", "张三", HrRecords.adminOrg("A1", "Dev"));
        // open overwrites billstatus, so the status passed here does not matter; each test picks
        // its own status through open.
        file = HrRecords.perffile(e, HrRecords.perfOrg("O1", "Perf"), "A");
    }

    /**
     * Sets the status, appends one employment row per extra relation after the rows perffile
     * built, saves, then opens the detail form by primary key. Because the form loads the saved
     * file, rows or fields added to file after this call never reach the form. With no extras the
     * grid holds only the employee's own relation, which later tests expect at row 0.
     */
    private void open(String billstatus, DynamicObject... extraRelations) {
        file.set("billstatus", billstatus);
        Stream.of(extraRelations).forEach(r -> file.getDynamicObjectCollection("empentryentity").addNew().set("empposorgrel", r));
        new HRBaseServiceHelper("pmd_perffile").saveOne(file);
        var parameter = new BaseShowParameter();
        parameter.setFormId("pmd_perffile_detail");
        parameter.setPkId(file.getPkValue());
        view = FormView.open(parameter);
    }

    /**
     * The relation belongs to the fixture employee and depemp; current sets iscurrentversion to
     * "1" or "0", and the add-employment picker offers only current ones.
     */
    private DynamicObject relation(boolean current) {
        return save("hrpi_empposorgrel", "person", e.person(), "depemp", e.depemp(), "iscurrentversion", current ? "1" : "0");
    }

    /**
     * Saves a new person named name with a picture name.png and links it as a superior of the
     * employee's depemp. Call order is list order: the header shows the first superior, and the
     * page cache keeps all of them in this order.
     */
    private void superior(String name) {
        save("hrpi_depempsuperior", "depemp", e.depemp(), "superior", save("hrpi_person", "name", name, "headsculpture", name + ".png"));
    }

    /**
     * Returns label texts in the order the keys are given, so expected lists must follow the same
     * key order.
     */
    private List<String> texts(String... keys) {
        return Stream.of(keys).map(key -> view.<Label>getControl(key).getText()).collect(Collectors.toList());
    }

    /**
     * Maps each entry row to the id of the referenced record, keeping row order, so tests can
     * check both sorting and which rows survived a delete.
     */
    private List<Object> column(String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(r -> r.get(field + ".id")).collect(Collectors.toList());
    }

    /**
     * Notice texts in the order the form raised them; the list grows over a whole test and is
     * never cleared.
     */
    private List<String> notices() {
        return view.getNotifications().stream().map(FormView.Notice::text).collect(Collectors.toList());
    }

    /**
     * Always sets the message; a non-null level also adds one validation error carrying the same
     * text at that level. Passing null leaves the validation result empty, which the tests use as
     * the plain or successful case, for example "filecertwarn".
     */
    private static OperationResult result(String message, ErrorLevel level) {
        var result = new OperationResult();
        result.setMessage(message);
        if (level != null) {
            ValidateResult errors = new ValidateResult();
            errors.addErrorInfo(new OperateErrorInfo(message, level, null));
            result.getValidateResult().addValidateError(errors);
        }
        return result;
    }

    /**
     * Sets a position type and labour status, then adds two superiors before opening. The title
     * joins a fixed prefix and the person's name, and only the first superior's name and picture
     * appear in the header. The company label and icon stay hidden. Two superiors make the
     * more-leaders link visible, and the page cache keeps both as name and picture maps in JSON.
     */
    @Test
    void headerShowsFileAndSuperiors() {
        file.set("postype", e.depemp().get("postype"));
        e.employee().set("laborrelstatus", save("hbss_laborrelstatus", "name", "On"));
        superior("Li");
        superior("Wang");
        open("A");
        assertEquals("个人绩效档案-张三", view.getFormTitle().toString());
        assertEquals(List.of("张三", "E001", "全职", "On", "Dev", "岗位E001", "Perf", "Dev", "Li"), texts("labelapname",
                "labelapno", "emplyeetype", "labelaptest", "labelapcenter", "labelapjob", "labelapgroup", "labelaporg", "superiorname"));
        assertFalse(view.isVisible("labelapcompany") || view.isVisible("companyicon"));
        assertTrue(view.isVisible("superior") && view.isVisible("moredepleader"));
        assertTrue(view.<Image>getControl("imageap").getUrl().endsWith("/Li.png"));
        assertEquals(List.of(Map.of("name", "Li", "headsculpture", "Li.png"), Map.of("name", "Wang", "headsculpture", "Wang.png")),
                SerializationUtils.fromJsonString(view.getPageCache().get("supers"), List.class));
    }

    /**
     * Four evaluation objects (statuses 10, 30 and 40, plus 20 with no activity) yield exactly two
     * activity rows: each activity once, the newer createtime first. The single result row and the
     * score 88.5 come from the evaluation result on the older activity. Loading these entries must
     * leave the model unchanged, and the bsed picker's lower bound is expected at 2024-01-01.
     */
    @Test
    void bodyFollowsStatusAndLoadsEntries() {
        var older = save("epa_activity", "createtime", date("2024-01-01"));
        var newer = save("epa_activity", "createtime", date("2024-06-01"));
        save("epa_actevalobj", "perffile", file, "assessstaus", "10", "activity", older);
        save("epa_actevalobj", "perffile", file, "assessstaus", "30", "activity", newer);
        save("epa_actevalobj", "perffile", file, "assessstaus", "40", "activity", newer);
        save("epa_actevalobj", "perffile", file, "assessstaus", "20");
        save("epa_evalresult", "perffile", file, "score", new BigDecimal("88.5"), "activity", older);
        // Status "B" shows audit and unsubmit, hides submit, modify and the bar item, and locks
        // row 0 of the employment grid.
        open("B");
        assertTrue(view.isVisible("audit") && view.isVisible("unsubmit"));
        assertFalse(view.isVisible("submit") || view.isVisible("modify") || view.isVisible("baritemap"));
        assertTrue(view.<EntryGrid>getControl("empentryentity").isRowLock(0));
        assertEquals(List.of(newer.getPkValue(), older.getPkValue()), column("activityentryentity", "activity"));
        assertEquals(List.of(older.getPkValue()), column("resultentryentity", "resultactivity"));
        assertEquals(new BigDecimal("88.5"), view.getModel().getValue("scoretext"));
        assertFalse(view.getModel().getDataChanged());
        assertEquals(date("2024-01-01"), view.<DateEdit>getControl("bsed").getMinDate());
    }

    /**
     * The link opens pmd_moresuper as a modal and passes the cached supers JSON unchanged as a
     * custom parameter. The dialog hides its depleader control and receives one custom control
     * whose id is content1.
     */
    @Test
    void moreSuperiorsLinkOpensDialog() {
        superior("Li");
        superior("Wang");
        open("A");
        view.getControl("moredepleader").click();
        var dialog = view.getChildView("pmd_moresuper");
        var shown = dialog.getFormShowParameter();
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(view.getPageCache().get("supers"), shown.getCustomParam("supers"));
        assertFalse(dialog.isVisible("depleader"));
        assertEquals("content1", dialog.getCustomControlMetas().get(0).get("id"));
    }

    /**
     * Three relations are saved: free (current and linked to the employee), a non-current one, and
     * a current one with no person or depemp. Running the picker's QFilters against all relations
     * must return only free. So the filter needs both the current flag and the employee link; the
     * current flag alone would let the unlinked record through.
     */
    @Test
    void addEmploymentPicksCurrentUnlinkedRelations() {
        var free = relation(true);
        relation(false);
        save("hrpi_empposorgrel", "iscurrentversion", "1");
        open("A");
        // The test expects no OperationResult from this operation; the list picker it opens is
        // what gets checked.
        assertNull(view.invokeOperation("adddepempperson"));
        var f7 = (ListShowParameter) view.getShownForms().get(0);
        assertTrue(f7.isMultiSelect());
        assertEquals("绩效档案任职经历", f7.getCaption());
        var offered = new HRBaseServiceHelper("hrpi_empposorgrel").query("id",
                f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
        assertEquals(List.of(free.getPkValue()), Stream.of(offered).map(DynamicObject::getPkValue).collect(Collectors.toList()));
        // Picking appends a row after the existing one and then clears the multi-select field. In
        // status "A" the original row stays unlocked.
        view.<BasedataEdit>getControl("empposorg").pick(List.of(free.getPkValue()));
        assertEquals(List.of(e.relation().getPkValue(), free.getPkValue()), column("empentryentity", "empposorgrel"));
        assertTrue(((List<?>) view.getModel().getValue("empposorg")).isEmpty());
        assertFalse(view.<EntryGrid>getControl("empentryentity").isRowLock(0));
    }

    /**
     * The grid starts with three rows: the employee's own relation, second, and a third. Selecting
     * two rows asks for confirmation with the count 2, and answering No deletes nothing. The loop
     * then deletes row 2, which succeeds. Next it tries rows 0 and 1, which would leave no row, so
     * the keep-at-least-one notice appears. Last it tries row 0, which is refused with the
     * primary-row notice, so own and second remain.
     */
    @Test
    void deleteEmploymentConfirmsAndGuardsRows() {
        var second = relation(true);
        open("A", second, relation(true));
        EntryGrid grid = view.getControl("empentryentity");
        grid.selectRows(1, 2);
        assertNull(view.invokeOperation("deleteentry"));
        assertEquals("删除选中的2条记录后将无法恢复，\r\n确定要删除该记录吗？", view.getConfirms().get(0).message());
        view.answerConfirm(MessageBoxResult.No);
        for (int[] rows : new int[][]{{2}, {0, 1}, {0}}) {
            grid.selectRows(rows);
            view.invokeOperation("deleteentry");
            view.answerConfirm(MessageBoxResult.Yes);
        }
        assertEquals(List.of(e.relation().getPkValue(), second.getPkValue()), column("empentryentity", "empposorgrel"));
        assertEquals(List.of("请至少关联一条任职经历。", "不能删除标记为“主考核”的任职记录。"), notices());
    }

    /**
     * Before any superior exists the superior block is hidden. Ticking isprimary on row 1 unticks
     * row 0, points empposrel at second and reloads superiors. Only one superior now exists, so
     * the block shows and the more-leaders link stays hidden.
     */
    @Test
    void tickingPrimaryMovesItAndRefreshesSuperiors() {
        var second = relation(true);
        open("A", second);
        assertFalse(view.isVisible("superior"));
        superior("Li");
        view.getModel().setValue("isprimary", true, 1);
        assertFalse(view.getModel().getEntryEntity("empentryentity").get(0).getBoolean("isprimary"));
        assertEquals(second.getPkValue(), view.getModel().getDataEntity().get("empposrel.id"));
        assertEquals(List.of("Li"), texts("superiorname"));
        assertTrue(view.isVisible("superior") && !view.isVisible("moredepleader"));
    }

    /**
     * A successful save copies bsed and bsled into the stored startdate and enddate. Moving bsed
     * to 2019-12-31, before the employment start, makes submit return null with a single notice
     * about the start-date order.
     */
    @Test
    void saveCopiesDatesAndRefusesStartBeforeRelation() {
        open("A");
        view.getModel().setValue("bsed", date("2024-03-01"));
        view.getModel().setValue("bsled", date("2025-12-31"));
        assertNotNull(view.invokeOperation("save"));
        var stored = new HRBaseServiceHelper("pmd_perffile").loadSingle(file.getPkValue());
        assertEquals(List.of(date("2024-03-01"), date("2025-12-31")), List.of(stored.getDate("startdate"), stored.getDate("enddate")));
        view.getModel().setValue("bsed", date("2019-12-31"));
        assertNull(view.invokeOperation("submit"));
        assertEquals(List.of("“档案生效日期”应晚于“工作经历开始日期”。"), notices());
    }

    /**
     * In status "B" both audit and insertdata_his open the hbss_licexpire form and return null,
     * and after refresh the history button is hidden. Three outcomes are then fed to
     * afterDoOperation: an error, a warning and a plain message. The error's notice drops the
     * leading "error" text, so "error档案未提交" becomes "档案未提交". The plain "filecertwarn" result
     * reports audit success, and both the error and the plain result have showMessage turned off.
     */
    @Test
    void licenceRefusesAuditThenTipsBehindIt() {
        open("B");
        assertNull(view.invokeOperation("audit"));
        assertNull(view.invokeOperation("insertdata_his"));
        assertEquals(List.of("hbss_licexpire", "hbss_licexpire"),
                view.getShownForms().stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        view.invokeOperation("refresh");
        assertFalse(view.isVisible("hisversionbtn"));
        var plugin = view.getPlugin(PerffileDetailEdit.class);
        var failed = result("error档案未提交", ErrorLevel.Error);
        var warned = result("filecertwarn", null);
        for (OperationResult result : List.of(failed, result("warn", ErrorLevel.Warning), warned)) {
            plugin.afterDoOperation(new AfterDoOperationEventArgs(view, "audit", result));
        }
        assertEquals(List.of("档案未提交", LICENCE, LICENCE, "审核成功。", LICENCE), notices());
        assertFalse(failed.isShowMessage() || warned.isShowMessage());
    }

    /**
     * After unsubmit on status "C" the form is in edit mode with insertdata_his shown and the
     * workflow buttons hidden. An evaluation object saved after open appears only once
     * confirmchangenoaudit succeeds: one activity row is reloaded, the history, revise and
     * advanced toolbars hide, archivesstatus and bsed are disabled, and tblrefreshhis is inserted
     * first in tbmain. The notices read success, failure, success around licence notices, and the
     * success text never echoes the result message. Three change calls leave two inserted toolbar
     * controls, so the insert does not happen on every call.
     */
    @Test
    void afterUnsubmitAndChange() {
        open("C");
        view.invokeOperation("unsubmit");
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        assertTrue(view.isVisible("insertdata_his"));
        assertFalse(view.isVisible("submit") || view.isVisible("audit") || view.isVisible("unsubmit"));
        save("epa_actevalobj", "perffile", file, "assessstaus", "20", "activity", save("epa_activity"));
        view.invokeOperation("confirmchangenoaudit", result("filecertwarn", null));
        assertFalse(view.isVisible("hisversionbtn") || view.isVisible("bar_revise") || view.isVisible("advcontoolbarap"));
        assertFalse(view.isEnabled("archivesstatus") || view.isEnabled("bsed"));
        assertEquals(1, view.getModel().getEntryRowCount("activityentryentity"));
        assertEquals("tblrefreshhis", view.<Toolbar>getControl("tbmain").getInsertedControls().get(0).get("key"));
        view.invokeOperation("confirmchangenoaudit", result("fail", ErrorLevel.Error));
        view.getModel().setValue("archivesstatus", "2");
        view.invokeOperation("confirmchangenoaudit", result("ok", null));
        assertEquals(List.of("变更成功。", LICENCE, "变更失败", LICENCE, "变更成功。"), notices());
        assertEquals(2, view.<Toolbar>getControl("tbmain").getInsertedControls().size());
    }
}
