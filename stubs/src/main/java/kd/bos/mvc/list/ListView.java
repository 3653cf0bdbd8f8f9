// Stand-in for the host platform: an opened list: the records of its bill form's entity, filtered, and their selection.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.FormMetadata;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Opened by FormView.open(ListShowParameter) or showForm. Its plugins hear the item clicks of the toolbar
 * "toolbarap". The rows (store order) are the records matching the show parameter's list filters, the
 * setFilter main-org filter (and the event's filter list), the tree filter, and the data provider's
 * getQFilters (by default the filters set with {@link #setUserFilters}). They are read when the list opens
 * (after beforeCreateListColumns), on refresh and on the refresh operation.
 */
public class ListView extends FormView implements IListView {

    private final List<IListColumn> columns = new ArrayList<>();
    private final List<QFilterHolder> unused = null;
    private final List<kd.bos.orm.query.QFilter> userFilters = new ArrayList<>();
    private final List<Object> selected = new ArrayList<>();
    private kd.bos.orm.query.QFilter treeFilter;
    private List<DynamicObject> rows = new ArrayList<>();
    private Object focusRowPkId;

    private interface QFilterHolder {
    }

    public ListView(ListShowParameter parameter, FormMetadata metadata, FormView parent) {
        super(parameter, metadata, parent);
        for (String column : metadata.getColumns()) {
            boolean hyperlink = column.endsWith("*");
            columns.add(new ListColumn(hyperlink ? column.substring(0, column.length() - 1) : column, hyperlink));
        }
    }
}
