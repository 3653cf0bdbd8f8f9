/*
 * Checks the admin org tree beside the org performance file list. Clicking a node limits the rows
 * to that org, or, with chkincludechild set, to the org and the orgs below it down to a
 * grandchild. The filter button opens the floating show-disabled panel, passing the flag kept in
 * the page cache.
 */
package kd.opmc.pmd.formplugin.web.orgperffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.ListView;
import kd.opmc.pmd.formplugin.web.HrRecords;

class OrgPerfFileTreeListPluginTest {

    private ListView list;

    @BeforeEach
    void open() {
        HrRecords.reset();
        list = HrRecords.openList("pmd_orgperffile");
    }

    /**
     * Creates an admin org, its detail record with the same id naming the parent, and an org file
     * with assessstatus 1 so that the org appears as a list row.
     */
    private DynamicObject org(String number, DynamicObject parent) {
        DynamicObject org = HrRecords.adminOrg(number, number);
        HrRecords.save("haos_adminorgdetail", "id", org.getPkValue(), "parentorg", parent);
        HrRecords.save("pmd_orgperffile", "adminorg", org, "assessstatus", "1");
        return org;
    }

    private List<Object> shownOrgs() {
        return list.getRows().stream().map(r -> r.get("adminorg.number")).toList();
    }

    @Test
    void nodeLimitsRowsToTheOrgOrAlsoItsChildren() {
        // Builds the tree A > B > C, with D as a separate root.
        DynamicObject a = org("A", null);
        org("C", org("B", a));
        org("D", null);
        OrgPerfFileTreeListPlugin tree = list.getPlugin(OrgPerfFileTreeListPlugin.class);
        tree.clickTreeNode(a.getLong("id"));
        assertEquals(List.of("A"), shownOrgs());
        // The checkbox takes effect on the next click: A, its child B and its grandchild C are
        // shown, but not D.
        list.getModel().setValue("chkincludechild", true);
        tree.clickTreeNode(a.getLong("id"));
        assertEquals(List.of("A", "B", "C"), shownOrgs());
    }

    @Test
    void filterButtonOpensTheShowDisabledPanel() {
        list.getControl("btntreefilter").click();
        FormShowParameter p = list.getShownForms().get(0);
        assertEquals("pmd_orgtreefiter", p.getFormId());
        assertEquals(ShowType.Floating, p.getOpenStyle().getShowType());
        assertEquals(FloatingDirection.RightCenter, p.getOpenStyle().getFloatingDirection());
        assertEquals("btntreefilter", p.getOpenStyle().getTargetKey());
        assertEquals(List.of("140px", "50px"), List.of(p.getOpenStyle().getInlineStyleCss().getWidth(), p.getOpenStyle().getInlineStyleCss().getHeight()));
        assertEquals("显示禁用", p.getCaption());
        assertFalse(p.isShowTitle());
        // With nothing in the page cache the panel gets false; a cached true is passed on at the
        // next click.
        assertEquals("false", p.getCustomParam("chkshowdisable"));
        list.getPageCache().put("chkshowdisable", "true");
        list.getControl("btntreefilter").click();
        assertEquals("true", list.getShownForms().get(1).getCustomParam("chkshowdisable"));
    }
}
