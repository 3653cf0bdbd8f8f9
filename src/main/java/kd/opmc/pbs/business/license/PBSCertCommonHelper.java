package kd.opmc.pbs.business.license;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.license.LicenseServiceHelper;

/**
 * Shows the licence certificate state of an app on a view, from the host's licence service.
 */
public class PBSCertCommonHelper {

    /**
     * A refusal (success not true) shows the service's message as an error notification; an accepted
     * answer with infoType WARNING or EXCEED shows it as a tip; anything else shows nothing.
     */
    public static void showWarningOrErrorTip(String appId, String entity, IFormView view) {
        Map<String, Object> answer = LicenseServiceHelper.checkCert(appId);
        String message = (String) answer.get("message");
        if (!Boolean.TRUE.equals(answer.get("success"))) {
            view.showErrorNotification(message);
        } else if ("WARNING".equals(answer.get("infoType")) || "EXCEED".equals(answer.get("infoType"))) {
            view.showTipNotification(message);
        }
    }
}
