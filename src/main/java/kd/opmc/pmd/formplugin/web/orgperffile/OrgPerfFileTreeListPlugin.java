/*
 * Tree-list plugin for organization performance files. The left tree is built from the
 * haos_adminorgstruct and haos_adminorgdetail entities through the AdminOrgTreeListTemplate base,
 * and clicking a node filters list rows by adminorg.id. A floating dialog opened from
 * btntreefilter carries the show-disabled setting kept in the page cache. Whether child
 * organizations are included is read from the chkincludechild field.
 */
package kd.opmc.pmd.formplugin.web.orgperffile;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.org.template.AdminOrgTreeListTemplate;

public class OrgPerfFileTreeListPlugin extends AdminOrgTreeListTemplate {

    private static final String CHK_INCLUDE_CHILD = "chkincludechild";

    private static final String ADMINORG = "adminorg";

    private static final String ADMINORG_ID = "adminorg.id";

    private static final String HAOS_ADMINORGSTRUCT = "haos_adminorgstruct";

    private static final String HAOS_ADMINORGDETAIL = "haos_adminorgdetail";

    public OrgPerfFileTreeListPlugin() {
        // The OrgTreeModel names the structure and detail entities for the template; the three
        // flags are passed through as given.
        super(new OrgTreeModel(HAOS_ADMINORGSTRUCT, HAOS_ADMINORGDETAIL, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE));
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject eventObject) {
        // super.registerListener is not called. The listeners registered are the filter button
        // click, the Enter listener on searchap when that control exists, and whatever the
        // struct-project capability adds.
        this.addClickListeners("btntreefilter");
        Search search = this.getView().getControl("searchap");
        if (search != null) {
            search.addEnterListener(this);
        }
        getStructProjectCapable().registerListener(eventObject);
    }

    @Override
    protected String getListPermProKey() {
        return ADMINORG;
    }

    @Override
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent buildTreeListFilterEvent) {
        // The event argument is not consulted: rows are limited to adminorg.id values in the list
        // returned by getAllOrgBoIdList().
        return new QFilter(ADMINORG_ID, "in", getAllOrgBoIdList());
    }

    @Override
    protected boolean isDefDirectlySubOrg() {
        return (boolean) this.getModel().getValue(CHK_INCLUDE_CHILD);
    }

    /**
     * Reads the same chkincludechild field as isDefDirectlySubOrg, but through the data entity's
     * getBoolean instead of the model's getValue.
     */
    public boolean isIncludeChild() {
        IDataModel model = this.getModel();
        DynamicObject dynamicObject = model.getDataEntity();
        return dynamicObject.getBoolean(CHK_INCLUDE_CHILD);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control)evt.getSource();
        // The key is lowercased with Locale.ROOT before the comparison, so the match depends
        // neither on the key's case nor on the server locale.
        if ("btntreefilter".equals(control.getKey().toLowerCase(Locale.ROOT))) {
            FormShowParameter formShowParameter = this.showAdminOrgTreeFilterDialog();
            formShowParameter.setShowTitle(false);
            this.getView().showForm(formShowParameter);
        }

    }

    public FormShowParameter showAdminOrgTreeFilterDialog() {
        FormShowParameter formShowParameter = new FormShowParameter();
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Floating);
        openStyle.setFloatingDirection(FloatingDirection.RightCenter);
        // The dialog floats to the right-centre of btntreefilter, in a panel sized 140 by 50
        // pixels.
        openStyle.setTargetKey("btntreefilter");

        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("140px");
        cssValue.setHeight("50px");
        openStyle.setInlineStyleCss(cssValue);

        formShowParameter.setFormId("pmd_orgtreefiter");
        String chkShowDisable = this.getPageCache().get("chkshowdisable");
        // Without a cached value the dialog receives "false"; a cached value such as "true" is
        // passed through unchanged.
        formShowParameter.setCustomParam("chkshowdisable", chkShowDisable == null ? String.valueOf(false) : chkShowDisable);
        formShowParameter.setCaption(ResManager.loadKDString("显示禁用", "ErmanFileF7TreeListPlugin_0", "opmc-pmd-formplugin"));
        return formShowParameter;
    }
}
