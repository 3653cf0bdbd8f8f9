package kd.opmc.pmd.formplugin.web.perffile;

import static kd.opmc.pmd.formplugin.web.HrRecords.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PerffileChangeEditPluginTest {

    static final String[] TYPES = {"2030", "2020", "2010"};
    static Employee e;
    static DynamicObject org, group;

    @BeforeEach
    void init() {
        base();
    }

    static void base() {
        reset();
        save("hbss_empgroup", "id", 1090L, "name", "默认组");
        save("epa_policy", "id", 1010L, "name", "默认政策");
        org = perfOrg("P1", "绩效组织");
        e = employee("E1", "张三", adminOrg("A1", "研发部"));
        group = perfGroup("G1");
    }

    static DynamicObject task(String mode, String type, String status) {
        return save("pmd_perffilechange", "number", "T1", "chgmode", mode, "detailtype", type, "processstatus", status,
                "org", org, "depempa", e.depemp(), "depempb", e.depemp(), "empposrela", e.relation());
    }

    static DynamicObject file() {
        DynamicObject f = perffile(e, org, "C");
        f.set("pmdperson", group);
        f.set("isescrow", true);
        f.set("archivesstatus", "2");
        return put(f);
    }

    static DynamicObject put(DynamicObject f) {
        new HRBaseServiceHelper("pmd_perffile").saveOne(f);
        return f;
    }

    static FormView open(String formId, DynamicObject t) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId(formId);
        p.setPkId(t.getPkValue());
        return FormView.open(p);
    }

    static OperationResult failed() {
        OperationResult r = new OperationResult();
        r.setSuccess(false);
        return r;
    }

    @Test
    void newFileTaskForm() {
        save("pbs_tipsconfig", "formid", "pmd_perffilechange", "controlkey", "perforga", "tips", "选当前岗位的组织");
        FormView v = open("pmd_perffilechange", task("0", null, "1"));
        DynamicObject d = v.getModel().getDataEntity();
        assertEquals("档案变动确认", v.getFormTitle().getLocaleValue());
        assertEquals(e.depemp().getLong("position.id"), d.getLong("position.id"));
        assertEquals(e.depemp().getLong("adminorg.id"), d.getLong("adminorg.id"));
        assertEquals("默认组", d.getString("empgroup.name"));
        assertEquals("默认政策", d.getString("assesspolicy.name"));
        assertEquals("1", d.getString("archivestatus"));
        List.of("depempb", "perforgb", "affiliateorgb", "bsled", "leavesave", "changeperffile", "cancelarchives", "company")
                .forEach(k -> assertFalse(v.isVisible(k), k));
        List.of("perforga", "bsed", "affiliateorga").forEach(k -> assertTrue(v.<FieldEdit>getControl(k).isMustInput(), k));
        assertEquals("选当前岗位的组织", v.getControlMetadata("perforga").get("tips"));
        assertFalse(v.getModel().getDataChanged());
    }

    @Test
    void leaveTaskFormByDetailType() {
        file();
        for (String type : TYPES) {
            FormView v = open("pmd_perffilechange", task("2", type, "1"));
            DynamicObject d = v.getModel().getDataEntity();
            assertEquals(e.depemp().getLong("position.id"), d.getLong("position.id"));
            assertEquals(group.getPkValue(), d.get("empgroup.id"));
            assertTrue(d.getBoolean("ismanaged"));
            assertEquals("季度考核", d.getString("assesspolicy.name"));
            assertEquals(type.equals("2020") ? "1" : "2", d.getString("archivestatus"));
            assertFalse(v.isVisible("newperffile") || v.isVisible("depempa") || v.isEnabled("empgroup") || v.isEnabled("perforgb"));
            assertEquals(type.equals("2030"), !v.isVisible("normalarchives"));
            assertEquals(type.equals("2010"), v.isVisible("company") && !v.isVisible("ismanaged"));
            assertEquals(!type.equals("2010"), v.<FieldEdit>getControl("bsled").isMustInput());
            assertFalse(v.getModel().getDataChanged());
        }
    }

    @Test
    void leaveTaskWithoutCurrentFileIsNotPrefilled() {
        DynamicObject f = file();
        for (Object[] kv : new Object[][]{{"billstatus", "D"}, {"iscurrentversion", "0"}, {"pmdorg", perfOrg("P2", "其他")}}) {
            DynamicObject g = f.copy();
            g.set((String) kv[0], kv[1]);
            put(g);
            for (String type : TYPES) {
                FormView v = open("pmd_perffilechange", task("2", type, "1"));
                assertNull(v.getFormTitle());
                assertNull(v.getModel().getValue("position"));
                assertTrue(v.isVisible("newperffile"));
            }
        }
        f.getDynamicObjectCollection("policyentryentity").clear();
        put(f);
        for (String type : TYPES) {
            FormView v = open("pmd_perffilechange", task("2", type, "1"));
            assertNull(v.getModel().getValue("assesspolicy"));
            assertEquals(group.getPkValue(), v.getModel().getDataEntity().get("empgroup.id"));
        }
    }

    @Test
    void escrowFollowsAffiliateOrg() {
        FormView v = open("pmd_perffilechange", task("0", null, "1"));
        BasedataEdit a = v.getControl("affiliateorga");
        a.pick(adminOrg("A2", "其他").getPkValue());
        assertTrue(v.getModel().getDataEntity().getBoolean("ismanaged"));
        a.pick(e.relation().get("adminorg.id"));
        assertFalse(v.getModel().getDataEntity().getBoolean("ismanaged"));
    }

    @Test
    void saveClosesDetailOrRefreshesParent() {
        DynamicObject t = task("0", null, "1");
        ListView list = PerffileChangeListPluginTest.list();
        list.clickHyperLink("number", t.getPkValue());
        FormView detail = list.getChildView("pmd_perffilechangedetail");
        detail.invokeOperation("addperffile");
        FormView form = detail.getChildView("pmd_perffilechange");
        form.invokeOperation("addsave", failed());
        form.invokeOperation("save");
        assertFalse(detail.isClosed());
        form.invokeOperation("addsave");
        assertTrue(detail.isClosed());
        assertEquals(List.of("refresh"), list.getInvokedOperations());
        list.showForm(form.getFormShowParameter());
        list.getChildView("pmd_perffilechange").invokeOperation("leavesave");
        assertEquals(List.of("refresh", "refresh"), list.getInvokedOperations());

        form.<BasedataEdit>getControl("empgroup").click();
        QFilter q = ((ListShowParameter) form.getShownForms().get(0)).getListFilterParameter().getQFilters().get(0);
        assertTrue(q.test(group));
        assertFalse(q.test(new HRBaseServiceHelper("hbss_empgroup").loadSingle(1090L)));
    }
}
