/*
 * Checks that opening an org performance file embeds pmd_orgheadinfo in the orginfoap container,
 * in view status, for the file's admin org, and that nothing is embedded when the file has no
 * admin org.
 */
package kd.opmc.pmd.formplugin.web.orgperffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.opmc.pmd.formplugin.web.HrRecords;

class OrgPerfFileDetailEditPluginTest {

    /**
     * Saves a pmd_orgperffile from the key/value pairs and opens its form by that pk.
     */
    private static FormView open(Object... values) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("pmd_orgperffile");
        p.setPkId(HrRecords.save("pmd_orgperffile", values).getPkValue());
        return FormView.open(p);
    }

    @Test
    void embedsTheOrgHeadOfItsAdminOrgOnlyWhenThereIsOne() {
        HrRecords.reset();
        FormView view = open("adminorg", HrRecords.save("haos_adminorghr", "number", "A", "name", "甲部", "boid", 9001L));
        FormShowParameter head = view.getShownForms().get(0);
        assertEquals("pmd_orgheadinfo", head.getFormId());
        assertEquals("orginfoap", head.getOpenStyle().getTargetKey());
        assertEquals(ShowType.InContainer, head.getOpenStyle().getShowType());
        assertEquals(OperationStatus.VIEW, head.getStatus());
        // The key passed to the embedded form is the admin org's boid 9001, as text.
        assertEquals("9001", head.getCustomParam("currentObjectPKId"));
        // This file has only an assessstatus and no admin org, so no form is shown.
        assertTrue(open("assessstatus", "1").getShownForms().isEmpty());
    }
}
