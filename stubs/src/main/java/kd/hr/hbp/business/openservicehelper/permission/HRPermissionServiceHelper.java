// Stand-in for the host platform: HR admin-org permission service, answering from the permission grants.
package kd.hr.hbp.business.openservicehelper.permission;

import java.util.stream.Collectors;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;

/**
 * Both methods answer from PermissionServiceHelper's grants and do not use propKey. The with-sub
 * result wraps each org id in an OrgSubInfo.
 */
public class HRPermissionServiceHelper {

    public static AuthorizedOrgResult getAuthorizedAdminOrgSet(long userId, String appId, String entityNum,
            String permItemId, String propKey) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, null, appId, entityNum, permItemId, false);
        return new AuthorizedOrgResult(result.hasAllOrgPerm(), result.getHasPermOrgs());
    }

    public static AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSub(long userId, String appId, String entityNum,
            String permItemId, String propKey) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, null, appId, entityNum, permItemId, true);
        return new AuthorizedOrgResultWithSub(result.hasAllOrgPerm(),
                result.getHasPermOrgs().stream().map(OrgSubInfo::new).collect(Collectors.toList()));
    }
}
