package kd.opmc.pmd.formplugin.web.perffile;

import static kd.opmc.pmd.formplugin.web.perffile.PerffileChangeEditPluginTest.file;
import static kd.opmc.pmd.formplugin.web.perffile.PerffileChangeEditPluginTest.task;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.list.IListColumn;
import kd.opmc.pmd.formplugin.web.HrRecords;
import kd.bos.mvc.form.FormView.Notice;
import kd.bos.mvc.list.ListView;

class PerffileChangeListPluginTest {

    static final String GONE = "任务创建失败，考核对象已失效。";

    @BeforeEach
    void init() {
        PerffileChangeEditPluginTest.base();
    }

    static ListView list() {
        return HrRecords.openList("pmd_perffilechange");
    }

    @Test
    void openTask() {
        Object add = task("0", null, "1").getPkValue(), leave = task("2", "2030", "1").getPkValue();
        ListView l = list();
        l.clickHyperLink("number", leave);
        assertEquals(List.of(new Notice("tip", GONE)), l.getNotifications());
        assertTrue(l.getShownForms().isEmpty());
        l.clickHyperLink("number", add);
        BaseShowParameter p = (BaseShowParameter) l.getShownForms().get(0);
        assertEquals("pmd_perffilechangedetail", p.getFormId());
        assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
        assertEquals(OperationStatus.VIEW, p.getStatus());
        assertEquals(add.toString(), p.getPkId());
        l.selectRows(add);
        l.clickHyperLink("number", leave);
        assertEquals(1, l.getShownForms().size());
        file();
        l.clickHyperLink("number", leave);
        assertEquals(2, l.getChildViews().size());
    }

    @Test
    void cancelPendingTaskRefreshes() {
        Object t = task("0", null, "1").getPkValue();
        ListView l = list();
        assertEquals(List.of("fseq", "processstatus"),
                l.getColumns().stream().filter(IListColumn::isFixed).map(IListColumn::getListFieldKey).toList());
        task("2", "2030", "1");
        l.selectRows(t);
        l.<Toolbar>getControl("toolbarap").clickItem("tblcancel", "cancel");
        assertEquals(List.of("cancel", "refresh"), l.getInvokedOperations());
        assertEquals(2, l.getRows().size());
    }

    @Test
    void toolbarChecksCancelTheAction() {
        Object add = task("0", null, "1").getPkValue(), leave = task("2", "2030", "1").getPkValue(),
                done = task("0", null, "2").getPkValue();
        ListView l = list();
        Toolbar tb = l.getControl("toolbarap");
        Object[][] cases = {{"tbladd", new Object[0], "请选择要执行的数据。"},
                {"tblleave", new Object[]{add, leave}, "功能不支持批量操作。"},
                {"tblcancel", done, "仅支持作废“待处理”状态的任务。"},
                {"confirmchange", done, "仅支持操作“待处理”状态的任务。"},
                {"tbladd", leave, "该任务不支持创建档案。"},
                {"tblleave", add, "该任务不支持失效档案。"},
                {"tblleave", leave, GONE},
                {"confirmchange", leave, GONE}};
        for (Object[] c : cases) {
            l.getNotifications().clear();
            l.selectRows(c[1] instanceof Object[] a ? a : new Object[]{c[1]});
            tb.clickItem((String) c[0], "op");
            assertEquals(List.of(new Notice("tip", (String) c[2])), l.getNotifications(), (String) c[0]);
        }
        assertTrue(l.getInvokedOperations().isEmpty());
        l.getNotifications().clear();
        l.selectRows(add);
        tb.clickItem("confirmchange", "op");
        tb.clickItem("tbladd", "op");
        file();
        l.selectRows(leave);
        tb.clickItem("confirmchange", "op");
        tb.clickItem("tblleave", "op");
        assertEquals(4, l.getInvokedOperations().size());
        assertTrue(l.getNotifications().isEmpty());
    }
}
