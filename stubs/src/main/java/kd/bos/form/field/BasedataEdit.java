// Stand-in for the host platform: the edit control of a basedata field, with its F7 selector.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();
    private boolean f7MultipleSelect;

    public BasedataEdit(String key, IFormView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        addOnce(beforeF7SelectListeners, listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        addOnce(afterF7SelectListeners, listener);
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }

    /**
     * Opens the F7 selector: fires beforeF7Select with a ListShowParameter (form bos_listf7, billFormId the
     * field's entity, lookUp); unless cancelled, the event's custom filters go into the parameter's list
     * filter and the view records the parameter as a shown form (the selector list itself is not opened).
     */
    @Override
    public void click() {
        IDataEntityProperty property = getView().getModel().getProperty(getKey());
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId() : null);
        parameter.setLookUp(true);
        parameter.setMultiSelect(f7MultipleSelect || property instanceof MulBasedataProp);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, property, parameter);
        for (BeforeF7SelectListener listener : new ArrayList<>(beforeF7SelectListeners)) {
            listener.beforeF7Select(evt);
        }
        if (evt.isCancel()) {
            return;
        }
        parameter.getListFilterParameter().getQFilters().addAll(evt.getCustomQFilters());
        ((FormView) getView()).recordShownForm(parameter);
    }

    /**
     * Driver: the user picks these records (ids, or one collection of ids) in the F7: the field takes them
     * (resolved from the store; a single-value field takes the first), then afterF7Select fires.
     */
    public void pick(Object... ids) {
        List<Object> picked = new ArrayList<>();
        if (ids.length == 1 && ids[0] instanceof Collection) {
            picked.addAll((Collection<?>) ids[0]);
        } else {
            picked.addAll(Arrays.asList(ids));
        }
        boolean multi = getView().getModel().getProperty(getKey()) instanceof MulBasedataProp;
        getView().getModel().setValue(getKey(), multi ? picked : (picked.isEmpty() ? null : picked.get(0)));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        picked.forEach(id -> rows.add(new ListSelectedRow(id)));
        AfterF7SelectEvent evt = new AfterF7SelectEvent(this, rows);
        for (AfterF7SelectListener listener : new ArrayList<>(afterF7SelectListeners)) {
            listener.afterF7Select(evt);
        }
    }
}
