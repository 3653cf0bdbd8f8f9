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
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Opened by FormView.open(ListShowParameter) or showForm. Its plugins hear the item clicks of the toolbar
 * "toolbarap". The rows (store order) are the records matching the show parameter's list filters, the
 * setFilter main-org filter (and the event's filter list), the tree filter, and the data provider's
 * getQFilters (by default the filters set with {@link #setUserFilters}). They are read when the list opens
 * (after beforeCreateListColumns), on refresh() and on the "refresh" operation; other operations just succeed.
 */
public class ListView extends FormView implements IListView {

    private final List<IListColumn> columns = new ArrayList<>();
    private final List<QFilter> userFilters = new ArrayList<>();
    private final List<Object> selected = new ArrayList<>();
    private QFilter treeFilter;
    private List<DynamicObject> rows = new ArrayList<>();
    private Object focusRowPkId;

    public ListView(ListShowParameter parameter, FormMetadata metadata, FormView parent) {
        super(parameter, metadata, parent);
        for (String column : metadata.getColumns()) {
            boolean hyperlink = column.endsWith("*");
            columns.add(new ListColumn(hyperlink ? column.substring(0, column.length() - 1) : column, hyperlink));
        }
    }

    @Override
    protected void pluginsCreated() {
        Toolbar toolbar = getControl("toolbarap");
        fire(toolbar::addItemClickListener);
    }

    @Override
    protected void bindData() {
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this, columns);
        fireList(p -> p.beforeCreateListColumns(args));
        refresh();
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    @Override
    public ListShowParameter getFormShowParameter() {
        return (ListShowParameter) super.getFormShowParameter();
    }

    /** Re-reads the rows: setFilter and beforeCreateListDataProvider fire again. */
    @Override
    public void refresh() {
        List<QFilter> filters = new ArrayList<>(getFormShowParameter().getListFilterParameter().getQFilters());
        SetFilterEvent setFilter = new SetFilterEvent(this, null, new ArrayList<>());
        fireList(p -> p.setFilter(setFilter));
        if (setFilter.getMainOrgQFilter() != null) {
            filters.add(setFilter.getMainOrgQFilter());
        }
        filters.addAll(setFilter.getQFilters());
        if (treeFilter != null) {
            filters.add(treeFilter);
        }
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this, new ListDataProvider());
        fireList(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider();
        provider.setQFilters(new ArrayList<>(userFilters));
        filters.addAll(provider.getQFilters());
        DynamicObject[] found = new HRBaseServiceHelper(getMetadata().getEntity()).query("id", filters.toArray(new QFilter[0]));
        rows = new ArrayList<>(Arrays.asList(found));
    }

    @Override
    protected void doOperation(String operateKey, OperationResult result) {
        if ("refresh".equals(operateKey)) {
            refresh();
        }
    }

    /** The rows shown (copies from the store, in store order). */
    public List<DynamicObject> getRows() {
        return rows;
    }

    public List<IListColumn> getColumns() {
        return columns;
    }

    /** Driver: the user sets these filters in the filter panel; the list refreshes. */
    public void setUserFilters(List<QFilter> filters) {
        userFilters.clear();
        userFilters.addAll(filters);
        refresh();
    }

    /** Host side (tree beside the list): the filter of the clicked node; takes effect on the next refresh. */
    public void setTreeFilter(QFilter filter) {
        treeFilter = filter;
    }

    /** Driver: the user ticks these rows (pks as the store holds them, e.g. Long); the last one gets the focus. */
    public void selectRows(Object... pks) {
        selected.clear();
        selected.addAll(Arrays.asList(pks));
        if (pks.length > 0) {
            focusRowPkId = pks[pks.length - 1];
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection collection = new ListSelectedRowCollection();
        selected.forEach(pk -> collection.add(new ListSelectedRow(pk)));
        return collection;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    public void clearSelection() {
        selected.clear();
    }

    /**
     * Driver: the user clicks the hyperlink of a field in the row with that pk: the row is focused (the
     * ticked rows stay as they were), billListHyperLinkClick fires; unless cancelled, the bill form opens
     * in view status.
     */
    public void clickHyperLink(String fieldName, Object pk) {
        focusRowPkId = pk;
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(this, fieldName));
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.setFormId(getEntityId());
            parameter.setPkId(pk);
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showForm(parameter);
        }
    }

    /** Driver: the user opens the F7 of a filter-panel field; returns the event with the plugins' filters. */
    public BeforeFilterF7SelectEvent filterContainerBeforeF7Select(String fieldName) {
        BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(this, fieldName, new ArrayList<>());
        fireList(p -> p.filterContainerBeforeF7Select(evt));
        return evt;
    }

    /** Driver: the user opens the filter of a column; returns the event with the plugins' filters. */
    public SetFilterEvent filterColumnSetFilter(String fieldName) {
        SetFilterEvent evt = new SetFilterEvent(this, fieldName, new ArrayList<>());
        fireList(p -> p.filterColumnSetFilter(evt));
        return evt;
    }
}
