// Stand-in for the host platform: the admin orgs (with their sub-org flag) a user is authorized for.
package kd.hr.hbp.common.model;

import java.util.List;

public class AuthorizedOrgResultWithSub {

    private final boolean hasAllOrgPerm;
    private final List<OrgSubInfo> hasPermOrgsWithSub;

    public AuthorizedOrgResultWithSub(boolean hasAllOrgPerm, List<OrgSubInfo> hasPermOrgsWithSub) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgsWithSub = hasPermOrgsWithSub;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public List<OrgSubInfo> getHasPermOrgsWithSub() {
        return hasPermOrgsWithSub;
    }
}
