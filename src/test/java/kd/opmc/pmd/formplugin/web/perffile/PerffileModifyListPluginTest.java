/*
 * Opens the revision-record list from the file list's modifyrecord operation and checks that it
 * shows the stored record with four fixed columns. It also checks that group filters keyed through
 * pmdfile.pmdperson keep only performance groups. Keys outside that path, and the column filter on
 * the id key, add no conditions.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.IListColumn;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.formplugin.web.HrRecords;

class PerffileModifyListPluginTest {

    @Test
    void revisionRecordsFreezeColumnsAndKeepToPerformanceGroups() {
        HrRecords.reset();
        HrRecords.Employee e = HrRecords.employee("E001", "张三", HrRecords.adminOrg("A1", "总部"));
        DynamicObject file = HrRecords.perffile(e, HrRecords.perfOrg("P1", "绩效组织"), "C");
        DynamicObject record = HrRecords.save("pmd_perffilemodify", "pmdfile", file, "person", e.person(),
                "oldarchivesstatus", "1", "newarchivesstatus", "2");
        DynamicObject perf = HrRecords.perfGroup("G1");
        // A group tied to business field id 1 that the group filters must exclude, leaving only
        // G1.
        HrRecords.save("hbss_empgroup", "number", "G2", "bussinessfield", HrRecords.save("hbss_bussinessfield", "id", 1L));
        ListView files = HrRecords.openList("pmd_perffile");
        files.invokeOperation("modifyrecord");
        ListView list = (ListView) files.getChildView("pmd_perffilemodify");
        assertEquals(List.of(record.getPkValue()), list.getRows().stream().map(DynamicObject::getPkValue).toList());
        assertEquals(List.of("fseq", "person.headsculpture", "pmdfile.name", "pmdfile.billno"),
                list.getColumns().stream().filter(IListColumn::isFixed).map(IListColumn::getListFieldKey).toList());
        List<Object> perfOnly = List.of(perf.getPkValue());
        assertEquals(perfOnly, groups(list.filterContainerBeforeF7Select("pmdfile.pmdperson.id").getQfilters()));
        assertEquals(perfOnly, groups(list.filterContainerBeforeF7Select("pmdfile.pmdperson.name").getQfilters()));
        assertEquals(perfOnly, groups(list.filterColumnSetFilter("pmdfile.pmdperson.name").getQFilters()));
        assertTrue(list.filterContainerBeforeF7Select("pmdperson.id").getQfilters().isEmpty());
        assertTrue(list.filterColumnSetFilter("pmdfile.pmdperson.id").getQFilters().isEmpty());
    }

    /**
     * Runs the filters against hbss_empgroup and returns the ids found, in the order the query
     * gives them.
     */
    private static List<Object> groups(List<QFilter> filters) {
        DynamicObject[] found = new HRBaseServiceHelper("hbss_empgroup").query("id", filters.toArray(new QFilter[0]));
        return List.of(found).stream().map(DynamicObject::getPkValue).toList();
    }
}
