package kd.opmc.pmd.formplugin.web.perffile;

import static kd.opmc.pmd.formplugin.web.perffile.PerffileChangeEditPluginTest.open;
import static kd.opmc.pmd.formplugin.web.perffile.PerffileChangeEditPluginTest.task;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;

class PerffileChangeDetailEditTest {

    @BeforeEach
    void init() {
        PerffileChangeEditPluginTest.base();
    }

    private static FormView detail(String mode, String type, String status) {
        return open("pmd_perffilechangedetail", task(mode, type, status));
    }

    @Test
    void detailButtonsDialogsAndCancel() {
        FormView v = detail("2", "2010", "1");
        assertFalse(v.isVisible("tbladd"));
        assertTrue(v.isVisible("tblleave") && v.isVisible("tblcancel"));
        assertNull(v.invokeOperation("delperffile"));
        BaseShowParameter p = (BaseShowParameter) v.getShownForms().get(0);
        assertEquals("pmd_perffilechange", p.getFormId());
        assertEquals("确认变动档案", p.getCaption());
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        assertEquals(OperationStatus.ADDNEW, p.getStatus());
        assertEquals(v.getModel().getDataEntity().getPkValue(), p.getPkId());
        v.setStatus(OperationStatus.EDIT);
        v.invokeOperation("cancel");
        assertEquals(OperationStatus.VIEW, v.getStatus());
        assertEquals(List.of("delperffile", "cancel", "refresh"), v.getInvokedOperations());
    }

    @Test
    void buttonsAndCaptionsFollowStatusModeAndType() {
        for (String s : new String[]{"2", "3"}) {
            FormView v = detail("1", null, s);
            assertFalse(v.isVisible("tbladd") || v.isVisible("tblleave") || v.isVisible("tblcancel"));
        }
        FormView v = detail("0", null, "1");
        assertTrue(v.isVisible("tbladd") && v.isVisible("tblcancel"));
        assertFalse(v.isVisible("tblleave"));
        v.invokeOperation("addperffile");
        assertEquals("确认创建绩效档案", v.getShownForms().get(0).getCaption());
        v = detail("2", "2030", "1");
        v.invokeOperation("delperffile");
        assertEquals("确认失效档案", v.getShownForms().get(0).getCaption());
        v.setStatus(OperationStatus.EDIT);
        v.invokeOperation("cancel", PerffileChangeEditPluginTest.failed());
        assertEquals(OperationStatus.VIEW, v.getStatus());
        v.invokeOperation("refresh");
        assertEquals(List.of("delperffile", "cancel", "refresh"), v.getInvokedOperations());
    }
}
