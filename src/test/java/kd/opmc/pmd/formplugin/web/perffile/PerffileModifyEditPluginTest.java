/*
 * Checks the revision dialog pmd_perffilemodify, which is opened from the file list with the
 * file's id as the perffileId parameter. It loads file, person and employee, proposes the other
 * archive status and shows the matching button. Tests push hand-built OperationResults through its
 * save operations and read notices on both the dialog and the parent list. Because the dialog is a
 * child of parent, its notices, refreshes and form actions can be checked on the list.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.license.LicenseServiceHelper;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.FormView.Notice;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.formplugin.web.HrRecords;

class PerffileModifyEditPluginTest {

    /**
     * Error notice holding the message that LicenseServiceHelper.checkCert returns, built once for
     * the class and used as the expected licence notice.
     */
    private static final Notice CERT = new Notice("error", (String) LicenseServiceHelper.checkCert("").get("message"));
    private HrRecords.Employee emp;
    private DynamicObject file;
    private ListView parent;

    @BeforeEach
    void setUp() {
        HrRecords.reset();
        emp = HrRecords.employee("E001", "张三", HrRecords.adminOrg("A1", "总部"));
        file = HrRecords.perffile(emp, HrRecords.perfOrg("P1", "绩效组织"), "C");
        parent = HrRecords.openList("pmd_perffile");
    }

    /**
     * Stores the file with the given archive status before showing the dialog from the list, since
     * the dialog reads the stored file.
     */
    private FormView open(String status) {
        file.set("archivesstatus", status);
        new HRBaseServiceHelper("pmd_perffile").saveOne(file);
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("pmd_perffilemodify");
        parameter.setCustomParam("perffileId", file.getPkValue());
        parent.showForm(parameter);
        return parent.getChildView("pmd_perffilemodify");
    }

    /**
     * One validation error with the given text and level against id 1, with success set to false.
     */
    private static OperationResult failed(String message, ErrorLevel level) {
        OperationResult result = new OperationResult();
        ValidateResult errors = new ValidateResult();
        errors.addErrorInfo(new OperateErrorInfo(message, level, 1L));
        result.getValidateResult().addValidateError(errors);
        result.setSuccess(false);
        return result;
    }

    /**
     * Status "1" proposes "2", shows cancelarchives and hides normalarchives. Closing without
     * edits asks nothing and leaves the model unchanged.
     */
    @Test
    void revisionTakesTheFileAndProposesTheOtherStatus() {
        FormView view = open("1");
        IDataModel model = view.getModel();
        assertEquals("修订考核状态", view.getFormTitle().getLocaleValue());
        assertEquals(file.getPkValue(), ((DynamicObject) model.getValue("pmdfile")).getPkValue());
        assertEquals("1", model.getValue("oldarchivesstatus"));
        assertEquals(emp.person().getPkValue(), ((DynamicObject) model.getValue("person")).getPkValue());
        assertEquals(emp.employee().getPkValue(), ((DynamicObject) model.getValue("employee")).getPkValue());
        assertEquals("2", model.getValue("newarchivesstatus"));
        assertFalse(view.isVisible("normalarchives"));
        assertTrue(view.isVisible("cancelarchives"));
        view.close();
        assertTrue(view.isClosed());
        assertFalse(model.getDataChanged());
        assertTrue(view.getConfirms().isEmpty());
    }

    /**
     * A null status proposes "1" and shows the opposite button from the status-"1" case.
     */
    @Test
    void anyOtherStatusProposesOne() {
        FormView view = open(null);
        assertEquals("1", view.getModel().getValue("newarchivesstatus"));
        assertFalse(view.isVisible("cancelarchives"));
        assertTrue(view.isVisible("normalarchives"));
    }

    /**
     * A second file under the same performance org is saved after the list opened. A list of two
     * rows after the failed save therefore shows that the parent was refreshed. The failure turns
     * showMessage off and puts the revision-failed notice on the parent and the licence notice on
     * the dialog. The plain "filecertwarn" result adds the revision-success notice and then the
     * licence notice to the parent.
     */
    @Test
    void operationsReportOnTheParentAndSaveRefreshesIt() {
        FormView view = open("2");
        HrRecords.perffile(HrRecords.employee("E002", "李四", HrRecords.adminOrg("A2", "分部")), file.getDynamicObject("pmdorg"), "C");
        OperationResult result = view.invokeOperation("savemofify", failed("档案已变更", ErrorLevel.Error));
        assertFalse(result.isShowMessage());
        assertEquals(List.of(new Notice("error", "修订失败")), parent.getNotifications());
        assertEquals(List.of(CERT), view.getNotifications());
        assertEquals(2, parent.getRows().size());
        assertEquals(List.of(parent), view.getSentFormActions());
        OperationResult ok = new OperationResult();
        ok.setMessage("filecertwarn");
        view.invokeOperation("savemofify", ok);
        assertFalse(ok.isShowMessage());
        assertEquals(List.of(new Notice("success", "修订成功"), CERT), parent.getNotifications().subList(1, 3));
    }

    /**
     * Across three saves, only the warning reaches the parent, as a tip carrying its own text. The
     * error with an empty message keeps showMessage on and adds nothing, and the dialog gets no
     * notices and sends no form actions.
     */
    @Test
    void reportsFollowLevelMessageAndNewStatus() {
        FormView view = open("1");
        view.invokeOperation("save", failed("状态未变", ErrorLevel.Warning));
        OperationResult empty = failed("", ErrorLevel.Error);
        view.invokeOperation("save", empty);
        view.invokeOperation("save");
        assertTrue(empty.isShowMessage());
        assertEquals(List.of(new Notice("tip", "状态未变")), parent.getNotifications());
        assertTrue(view.getNotifications().isEmpty());
        assertTrue(view.getSentFormActions().isEmpty());
    }
}
