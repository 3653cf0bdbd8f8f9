// Stand-in for the host platform: the licence service, which here always refuses.
package kd.bos.license;

import java.util.HashMap;
import java.util.Map;

public class LicenseServiceHelper {

    public static Map<String, Object> checkCert(String appId) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.FALSE);
        result.put("message", "许可校验失败：未找到有效的许可证书。");
        return result;
    }
}
