// Stand-in for the host platform: turns a stored image path into a full URL.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {

    public static String getImageFullUrl(String path) {
        return path.startsWith("http") ? path : UrlService.getDomainContextUrl() + "/" + path;
    }
}
