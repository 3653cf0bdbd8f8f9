// Stand-in for the host platform: reads a record's main org id for code rules.
package kd.bos.coderule.opplugin.util;

import kd.bos.dataentity.entity.DynamicObject;

public class OrgUtil {

    /** The id of the org held under the main org property, as text (null when none). */
    public static String getMainOrgId(DynamicObject data, String mainOrg) {
        Object id = data.get(mainOrg + ".id");
        return id == null ? null : String.valueOf(id);
    }
}
