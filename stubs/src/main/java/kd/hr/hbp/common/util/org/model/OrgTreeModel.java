// Stand-in for the host platform: which entities hold an admin-org tree.
package kd.hr.hbp.common.util.org.model;

public class OrgTreeModel {

    private final String detailEntity;

    /** The struct entity and the three options are passed through by the callers; the stand-in does not use them. */
    public OrgTreeModel(String structEntity, String detailEntity, Boolean option1, Boolean option2, Boolean option3) {
        this.detailEntity = detailEntity;
    }

    /** The org records: id, parentorg. */
    public String getDetailEntity() {
        return detailEntity;
    }
}
