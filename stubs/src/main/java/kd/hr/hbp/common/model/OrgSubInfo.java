// Stand-in for the host platform: one authorized admin org.
package kd.hr.hbp.common.model;

public class OrgSubInfo {

    private final Long orgId;

    public OrgSubInfo(Long orgId) {
        this.orgId = orgId;
    }

    public Long getOrgId() {
        return orgId;
    }
}
