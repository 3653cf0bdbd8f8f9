// Stand-in for the host platform: attachment service (one-time download URLs).
package kd.bos.servicehelper;

import kd.bos.attachment.DisposableUrlParam;

public class AttachmentServiceHelper {

    /** The param's path followed by its entity, permission item and pk as query parameters. */
    public static String genCustomAttachUrl(DisposableUrlParam param) {
        return param.getPath() + "?entityNum=" + param.getEntityNum() + "&permItem=" + param.getPermItem()
                + "&pkId=" + param.getPkId();
    }
}
