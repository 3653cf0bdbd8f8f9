/*
 * Tests the batch-new dialog for org performance files, opened from the list's batchaddnew. The
 * batchadd operation shows a multi-select admin org picker, the picked orgs become entry rows, and
 * batchsave writes the rows and closes the dialog.
 */
package kd.opmc.pmd.formplugin.web.orgperffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.formplugin.web.HrRecords;

class OrgPerfBatchAddPluginTest {

    private ListView list;
    private FormView batch;

    @BeforeEach
    void open() {
        // Each test starts from an empty store, with the list and its batch dialog open.
        HrRecords.reset();
        list = HrRecords.openList("pmd_orgperffile");
        list.invokeOperation("batchaddnew");
        batch = list.getChildView("pmd_orgperffile_batchnew");
    }

    /**
     * Runs batchadd to show the picker, then picks the ids on the adminorgf7 field.
     */
    private void pick(Object... ids) {
        batch.invokeOperation("batchadd");
        BasedataEdit f7 = batch.getControl("adminorgf7");
        f7.pick(ids);
    }

    @Test
    void pickedOrgsBecomeRowsAndAreSavedAsFiles() {
        DynamicObject a = HrRecords.adminOrg("A", "甲部"), b = HrRecords.adminOrg("B", "乙部"), c = HrRecords.adminOrg("C", "丙部");
        pick(a.getPkValue(), b.getPkValue());
        ListShowParameter f7 = (ListShowParameter) batch.getShownForms().get(0);
        assertEquals("haos_adminorghr", f7.getBillFormId());
        assertTrue(f7.isMultiSelect());
        // A second batchadd empties adminorgf7, so picking c adds only c; the rows keep a, b, c in
        // pick order.
        batch.invokeOperation("batchadd");
        assertEquals(0, batch.getModel().getDataEntity().getDynamicObjectCollection("adminorgf7").size());
        ((BasedataEdit) batch.getControl("adminorgf7")).pick(c.getPkValue());
        DynamicObjectCollection rows = batch.getModel().getEntryEntity("entryentity");
        assertEquals(List.of(a.getPkValue(), b.getPkValue(), c.getPkValue()), rows.stream().map(r -> r.getDynamicObject("adminorg").getPkValue()).toList());
        // A new row has no performance org yet and has assessstatus 1.
        assertNull(rows.get(2).get("org"));
        assertEquals("1", rows.get(2).get("assessstatus"));
        batch.invokeOperation("batchsave");
        assertTrue(batch.isClosed());
        // The saved files show up in the list in the same a, b, c order.
        assertEquals(List.of(a.getPkValue(), b.getPkValue(), c.getPkValue()), list.getRows().stream().map(r -> r.get("adminorg.id")).toList());
        assertEquals("1", list.getRows().get(0).getString("assessstatus"));
    }

    @Test
    void savingNoRowsWritesNothingAndCloses() {
        // Saving with no rows still closes the dialog and writes no record.
        batch.invokeOperation("batchsave");
        assertTrue(batch.isClosed());
        assertEquals(0, new HRBaseServiceHelper("pmd_orgperffile").count(null));
    }
}
