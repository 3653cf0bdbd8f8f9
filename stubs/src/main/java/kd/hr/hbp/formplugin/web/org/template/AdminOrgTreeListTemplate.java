// Stand-in for the host platform: a list plugin with the admin-org tree beside the list.
package kd.hr.hbp.formplugin.web.org.template;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * A clicked node (driver {@link #clickTreeNode}) gives getAllOrgBoIdList(): the org and, when
 * isDefDirectlySubOrg(), its descendants: the records of the tree model's detail entity whose parentorg is
 * the org, recursively (their ids). The list then takes buildNodeClickFilter(...) and refreshes.
 */
public abstract class AdminOrgTreeListTemplate extends HRDataBaseList implements SearchEnterListener {

    private final OrgTreeModel orgTreeModel;
    private final StructProjectCapable structProjectCapable = new StructProjectCapable();
    private List<Long> allOrgBoIdList = new ArrayList<>();

    protected AdminOrgTreeListTemplate(OrgTreeModel orgTreeModel) {
        this.orgTreeModel = orgTreeModel;
    }

    public StructProjectCapable getStructProjectCapable() {
        return structProjectCapable;
    }

    protected String getListPermProKey() {
        return null;
    }

    protected abstract QFilter buildNodeClickFilter(BuildTreeListFilterEvent event);

    protected boolean isDefDirectlySubOrg() {
        return false;
    }

    public List<Long> getAllOrgBoIdList() {
        return allOrgBoIdList;
    }

    /** Driver: the user clicks the tree node of this org id. */
    public void clickTreeNode(long orgId) {
        List<Long> ids = new ArrayList<>();
        ids.add(orgId);
        if (isDefDirectlySubOrg()) {
            addChildren(orgId, ids);
        }
        allOrgBoIdList = ids;
        QFilter filter = buildNodeClickFilter(new BuildTreeListFilterEvent(getView()));
        ListView listView = (ListView) getView();
        listView.setTreeFilter(filter);
        listView.refresh();
    }

    private void addChildren(long orgId, List<Long> ids) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(orgTreeModel.getDetailEntity());
        for (DynamicObject child : helper.query("id", new QFilter[]{new QFilter("parentorg", "=", orgId)})) {
            long childId = child.getLong("id");
            if (!ids.contains(childId)) {
                ids.add(childId);
                addChildren(childId, ids);
            }
        }
    }
}
