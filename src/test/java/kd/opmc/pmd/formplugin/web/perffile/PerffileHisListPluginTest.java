/*
 * Checks the performance-file history list pmd_perffilehislist: which rows it shows, its fixed
 * columns, how its hyperlinks behave and how it filters performance groups. setUp builds a file
 * plus a second file marked as a past version of it, and tests open the list either from the file
 * list's hisversion operation or directly. Filter checks run the list's QFilters against
 * hbss_empgroup to see which groups survive.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.formplugin.web.HrRecords;

class PerffileHisListPluginTest {

    private DynamicObject version;

    @BeforeEach
    void setUp() {
        HrRecords.reset();
        HrRecords.Employee e = HrRecords.employee("E001", "张三", HrRecords.adminOrg("A1", "总部"));
        DynamicObject file = HrRecords.perffile(e, HrRecords.perfOrg("P1", "绩效组织"), "C");
        // The version gets the same performance org; boid pointing at the file and
        // iscurrentversion "0" make it a past version of that file.
        version = HrRecords.perffile(e, file.getDynamicObject("pmdorg"), "C");
        version.set("boid", file.getPkValue());
        version.set("iscurrentversion", "0");
        new HRBaseServiceHelper("pmd_perffile").saveOne(version);
    }

    /**
     * Opens the history list on its own; lookUp switches it to selection mode, which changes the
     * person link.
     */
    private static ListView open(boolean lookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("pmd_perffilehislist");
        parameter.setLookUp(lookUp);
        return FormView.open(parameter);
    }

    /**
     * The list holds only the past version, and seven columns stay fixed. Clicking person.name
     * opens nothing. Clicking name opens the detail form read-only in a new main tab, marked with
     * fromPage openVersionPage and keyed by the version's id. Its page id is the list's page id,
     * then "pmd", then that id.
     */
    @Test
    void nameLinkOpensTheVersionReadOnly() {
        ListView files = HrRecords.openList("pmd_perffile");
        files.invokeOperation("hisversion");
        ListView list = (ListView) files.getChildView("pmd_perffilehislist");
        assertEquals(List.of(version.getPkValue()), list.getRows().stream().map(DynamicObject::getPkValue).toList());
        assertEquals(List.of("fseq", "person.headsculpture", "name", "billno", "depemp.person.name",
                "depemp.person.number", "hisversion"), fixed(list));
        list.clickHyperLink("person.name", version.getPkValue());
        assertTrue(list.getShownForms().isEmpty());
        list.clickHyperLink("name", version.getPkValue());
        BaseShowParameter shown = (BaseShowParameter) list.getShownForms().get(0);
        assertEquals("pmd_perffile_detail", shown.getFormId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("openVersionPage", shown.getCustomParam("fromPage"));
        assertEquals(version.getPkValue().toString(), shown.getPkId());
        assertEquals(list.getPageId() + "pmd" + version.getPkValue(), shown.getPageId());
    }

    /**
     * Lookup mode turns off only the person.name link; the name link stays on in both modes.
     */
    @Test
    void lookUpTurnsOnlyThePersonLinkOff() {
        assertTrue(column(open(false), "person.name").isHyperlink());
        ListView list = open(true);
        assertFalse(column(list, "person.name").isHyperlink());
        assertTrue(column(list, "name").isHyperlink());
    }

    /**
     * G1 is a performance group, and G2 is tied to business field id 1, so a filter that works
     * must drop G2. Both picker filters on pmdperson and the column filter on pmdperson.name
     * return only G1. The person.name picker and the pmdperson.id column filter add no conditions.
     */
    @Test
    void personGroupFiltersKeepToPerformanceGroups() {
        DynamicObject perf = HrRecords.perfGroup("G1");
        HrRecords.save("hbss_empgroup", "number", "G2", "bussinessfield", HrRecords.save("hbss_bussinessfield", "id", 1L));
        ListView list = open(false);
        assertEquals(List.of(perf.getPkValue()), groups(list.filterContainerBeforeF7Select("pmdperson.id").getQfilters()));
        assertEquals(List.of(perf.getPkValue()), groups(list.filterContainerBeforeF7Select("pmdperson.name").getQfilters()));
        assertEquals(List.of(perf.getPkValue()), groups(list.filterColumnSetFilter("pmdperson.name").getQFilters()));
        assertTrue(list.filterContainerBeforeF7Select("person.name").getQfilters().isEmpty());
        assertTrue(list.filterColumnSetFilter("pmdperson.id").getQFilters().isEmpty());
    }

    /**
     * Runs the filters against hbss_empgroup and returns the ids found, so assertions compare real
     * matches rather than filter text.
     */
    private static List<Object> groups(List<QFilter> filters) {
        DynamicObject[] found = new HRBaseServiceHelper("hbss_empgroup").query("id", filters.toArray(new QFilter[0]));
        return List.of(found).stream().map(DynamicObject::getPkValue).toList();
    }

    private static List<String> fixed(ListView list) {
        return list.getColumns().stream().filter(IListColumn::isFixed).map(IListColumn::getListFieldKey).toList();
    }

    /**
     * Throws when no column has the key, so a missing column fails the test.
     */
    private static IListColumn column(ListView list, String key) {
        return list.getColumns().stream().filter(c -> c.getListFieldKey().equals(key)).findFirst().orElseThrow();
    }
}
