/*
 * Checks that the list's addnew and batchaddnew open their dialogs modally and refresh the list
 * when the dialog closes. It also checks that other operations and callbacks open nothing and
 * trigger no refresh.
 */
package kd.opmc.pmd.formplugin.web.orgperffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.list.ListView;
import kd.opmc.pmd.formplugin.web.HrRecords;

class OrgPerfFileListPluginTest {

    private ListView list;

    @BeforeEach
    void open() {
        HrRecords.reset();
        list = HrRecords.openList("pmd_orgperffile");
    }

    @Test
    void dialogsOpenModalAndRefreshTheListOnClose() {
        for (String[] op : new String[][]{{"addnew", "pmd_orgperffile_dlg"}, {"batchaddnew", "pmd_orgperffile_batchnew"}}) {
            list.invokeOperation(op[0]);
            FormShowParameter shown = list.getShownForms().get(list.getShownForms().size() - 1);
            assertEquals(op[1], shown.getFormId());
            assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
            // A record saved while the dialog is open appears only through the refresh on close,
            // so the row count grows by one.
            int before = list.getRows().size();
            HrRecords.save("pmd_orgperffile", "adminorg", HrRecords.adminOrg("A" + before, "行政" + before));
            list.getChildView(op[1]).close();
            assertEquals(before + 1, list.getRows().size());
        }
    }

    @Test
    void otherOperationsAndCallbacksLeaveTheList() {
        list.invokeOperation("refresh");
        assertEquals(0, list.getShownForms().size());
        // Cleared first, so the check sees only what the callback with the unknown action id
        // "other" invokes.
        list.getInvokedOperations().clear();
        list.getPlugin(OrgPerfFileListPlugin.class).closedCallBack(new ClosedCallBackEvent(list, "other", null));
        assertFalse(list.getInvokedOperations().contains("refresh"));
    }
}
