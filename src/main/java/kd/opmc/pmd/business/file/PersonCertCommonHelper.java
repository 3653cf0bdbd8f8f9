package kd.opmc.pmd.business.file;

import java.util.HashMap;
import java.util.Map;

import kd.bos.license.LicenseServiceHelper;

/**
 * Licence checks of the performance-file app, asked of the host's licence service. A refusal
 * (success not true) forbids: infoType FORBIDDEN with the service's message.
 */
public class PersonCertCommonHelper {

    /** The app whose licence certificates cover personal performance files. */
    private static final String APP_ID = "24E/XB8SQUZU";

    /**
     * The certificate-count answer: {@code infoType} (FORBIDDEN on a refusal, else the service's own
     * infoType: WARNING, EXCEED or none) and {@code certDetailMessage} (the service's message).
     */
    public static Map<String, String> verifyCertCount() {
        Map<String, Object> answer = LicenseServiceHelper.checkCert(APP_ID);
        Map<String, String> result = new HashMap<>();
        result.put("infoType", Boolean.TRUE.equals(answer.get("success"))
                ? (String) answer.get("infoType") : "FORBIDDEN");
        result.put("certDetailMessage", (String) answer.get("message"));
        return result;
    }

    /** True when the licence is out of its term, that is when the licence service refuses. */
    public static boolean isLicenseVerificationTime() {
        return !Boolean.TRUE.equals(LicenseServiceHelper.checkCert(APP_ID).get("success"));
    }
}
