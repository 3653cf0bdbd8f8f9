package kd.opmc.pbs.business.tips;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Shows configured tips on a form's panels and controls. The configuration is the store's
 * pbs_tipsconfig records: formid (the form), controlkey (the panel or control), tips (the text).
 */
public class ShowConfigTipsUtils {

    /**
     * Sets the tip configured for that form and control on the control, through the view's control
     * metadata ({@code "tips"}: the text); with no (or an empty) tip configured, nothing is shown.
     */
    public static void showPanelOrControlTips(IFormView view, String key, String formId) {
        DynamicObject config = new HRBaseServiceHelper("pbs_tipsconfig").queryOne("formid,controlkey,tips",
                new QFilter[]{new QFilter("formid", "=", formId), new QFilter("controlkey", "=", key)});
        if (config == null || config.getString("tips") == null || config.getString("tips").isEmpty()) {
            return;
        }
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("tips", config.getString("tips"));
        view.updateControlMetadata(key, metadata);
    }
}
