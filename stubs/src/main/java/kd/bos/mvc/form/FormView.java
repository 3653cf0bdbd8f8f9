// Stand-in for the host platform: an opened form: its plugins, data model, controls and what a person would see.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.metadata.edit.PersonEdit;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.FormMetadata;
import kd.bos.metadata.FormMetadata.Field;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Entry point: {@code FormView.open(FormShowParameter)} opens a root form (no parent view);
 * {@code FormView.open(ListShowParameter)} opens a root list (a {@link ListView} of the billFormId's entity with
 * that form's listplugins). Either gives null when the form has no metadata file (see {@link FormMetadata}).
 * <p>
 * Opening creates the plugins, loads the record of a BaseShowParameter's pkId from the store (else new data of
 * the entity, id 0), then fires initialize, registerListener, preOpenForm (a cancel stops it and the cancel
 * message becomes a tip on the parent), loadCustomControlMetas, afterCreateNewData
 * (new data only), beforeBindData, (a list: beforeCreateListColumns and the rows), afterBindData.
 * showForm opens the named form the same way as a child; either way the parameter is recorded.
 * <p>
 * Controls are made on first use: the class named by {@code controls.<key>=}, else EntryGrid for an entry,
 * BasedataEdit (or the field line's class) for basedata/mulbasedata, DateEdit for date, FieldEdit for other
 * listed fields, Toolbar for tbmain/toolbarap, else a plain Control.
 * <p>
 * Operations: refresh reloads the record; save, submit and any key containing "save" write the data entity to
 * the store; other keys just succeed.
 */
public class FormView implements IFormView {

    /** A notification: kind "tip", "error" or "success", and its text. */
    public record Notice(String kind, String text) {
    }

    /** A confirm box as it was shown. */
    public record Confirm(String message, ConfirmCallBackListener listener) {
    }

    /** An action sent to the browser (e.g. "download" with its url). */
    public record ClientAction(String name, Object param) {
    }

    private final FormShowParameter parameter;
    private final FormMetadata metadata;
    private final FormView parent;
    private final FormDataModel model;
    private final boolean newData;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private final List<Notice> notifications = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<Confirm> pendingConfirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<FormView> childViews = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<ClientAction> clientActions = new ArrayList<>();
    private final List<Map<String, Object>> customControlMetas = new ArrayList<>();
    private final List<String> updatedViews = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final List<IFormView> sentFormActions = new ArrayList<>();
    private LocaleString formTitle;
    private OperationStatus status;
    private String cancelMessage;
    private boolean closed;

    protected FormView(FormShowParameter parameter, FormMetadata metadata, FormView parent) {
        this.parameter = parameter;
        this.metadata = metadata;
        this.parent = parent;
        this.status = parameter.getStatus();
        this.model = new FormDataModel(metadata);
        boolean list = parameter instanceof ListShowParameter;
        Object pk = !list && parameter instanceof BaseShowParameter ? ((BaseShowParameter) parameter).getPkId() : null;
        boolean loaded = pk != null && !"".equals(pk.toString()) && !"0".equals(pk.toString()) && model.load(pk);
        if (!loaded) {
            model.createNewData(list ? parameter.getFormId() : metadata.getEntity());
        }
        newData = !loaded && !list;
    }

    /** Opens a root form. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** Opens a root list. */
    public static ListView open(ListShowParameter parameter) {
        return (ListView) open(parameter, null);
    }

    private static FormView open(FormShowParameter parameter, FormView parent) {
        boolean list = parameter instanceof ListShowParameter;
        String billFormId = list ? ((ListShowParameter) parameter).getBillFormId() : null;
        FormMetadata metadata = FormMetadata.load(billFormId != null ? billFormId : parameter.getFormId());
        if (metadata == null) {
            return null;
        }
        if (parameter.getPageId() == null) {
            parameter.setPageId(newPageId());
        }
        if (parameter.getAppId() == null) {
            parameter.setAppId(metadata.getApp());
        }
        FormView view = list ? new ListView((ListShowParameter) parameter, metadata, parent)
                : new FormView(parameter, metadata, parent);
        view.start(list ? metadata.getListPlugins() : metadata.getPlugins());
        return view;
    }

    private static String newPageId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void start(List<String> pluginNames) {
        for (String name : pluginNames) {
            AbstractFormPlugin plugin = newPlugin(name);
            plugin.setView(this);
            plugins.add(plugin);
            model.addDataModelChangeListener(plugin);
        }
        pluginsCreated();
        EventObject evt = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(evt));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(this, parameter);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            cancelMessage = pre.getCancelMessage();
            if (parent != null && cancelMessage != null) {
                parent.showTipNotification(cancelMessage);
            }
            return;
        }
        if (parent != null) {
            parent.childViews.add(this);
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter, customControlMetas);
        fire(p -> p.loadCustomControlMetas(metas));
        if (newData) {
            fire(p -> p.afterCreateNewData(evt));
        }
        fire(p -> p.beforeBindData(evt));
        bindData();
        fire(p -> p.afterBindData(evt));
    }

    private static AbstractFormPlugin newPlugin(String className) {
        try {
            return (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plugin " + className, e);
        }
    }

    /** Hook for a list: after the plugins are created. */
    protected void pluginsCreated() {
    }

    /** Hook for a list: between beforeBindData and afterBindData. */
    protected void bindData() {
    }

    /** Fires an event on each plugin, in metadata order. */
    protected void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    protected FormMetadata getMetadata() {
        return metadata;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    private Control createControl(String key) {
        String[] words = metadata.getControl(key);
        String type = words != null ? words[0] : defaultControlType(key);
        switch (type) {
            case "Control":
                return new Control(key, this);
            case "Button":
                return new Button(key, this);
            case "Label":
                return new Label(key, this);
            case "Image":
                return new Image(key, this);
            case "Search":
                return new Search(key, this);
            case "Toolbar":
                return new Toolbar(key, this);
            case "TabPage":
                return new TabPage(key, this);
            case "EntryGrid":
                return new EntryGrid(key, this);
            case "FieldEdit":
                return new FieldEdit(key, this);
            case "DateEdit":
                return new DateEdit(key, this);
            case "BasedataEdit":
                return new BasedataEdit(key, this);
            case "PersonEdit":
                return new PersonEdit(key, this);
            case "Tab":
                Tab tab = new Tab(key, this);
                if (words != null && words.length > 1) {
                    tab.activeTab(words[1]);
                }
                return tab;
            default:
                throw new IllegalArgumentException("unknown control class " + type + " for " + key);
        }
    }

    private String defaultControlType(String key) {
        if (metadata.isEntry(key)) {
            return "EntryGrid";
        }
        Field field = metadata.getField(key);
        if (field != null) {
            if ("basedata".equals(field.kind()) || "mulbasedata".equals(field.kind())) {
                return field.controlClass() != null ? field.controlClass() : "BasedataEdit";
            }
            return "date".equals(field.kind()) ? "DateEdit" : "FieldEdit";
        }
        return "tbmain".equals(key) || "toolbarap".equals(key) ? "Toolbar" : "Control";
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    /** The form id (for a list: its bill form id); the stand-in's forms are named after their entity. */
    @Override
    public String getEntityId() {
        return metadata.getFormId();
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            IClientViewProxy proxy = (name, param) -> clientActions.add(new ClientAction(name, param));
            return type.cast(proxy);
        }
        return null;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        recordShownForm(parameter);
        open(parameter, this);
    }

    /** Host side: records a shown form (giving it a page id) without opening it, as for an F7 selector. */
    public void recordShownForm(FormShowParameter parameter) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(newPageId());
        }
        shownForms.add(parameter);
    }

    /** Fires beforeClosed; unless cancelled, the CloseCallBack's plugin gets closedCallBack, then pageRelease fires. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), null));
        }
        EventObject evt = new EventObject(this);
        fire(p -> p.pageRelease(evt));
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invoke(operateKey, null);
    }

    /**
     * Driver: invokes the operation as a server would answer it: beforeDoOperation fires and, unless cancelled,
     * afterDoOperation fires with this prepared result (the stand-in does not run the operation itself).
     */
    public OperationResult invokeOperation(String operateKey, OperationResult preparedResult) {
        return invoke(operateKey, preparedResult);
    }

    private OperationResult invoke(String operateKey, OperationResult preparedResult) {
        invokedOperations.add(operateKey);
        FormOperate operate = new FormOperate(operateKey, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = preparedResult;
        if (result == null) {
            result = new OperationResult();
            doOperation(operateKey, result);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /** Runs an operation: refresh reloads the record; save, submit and keys containing "save" write it. */
    protected void doOperation(String operateKey, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        if ("refresh".equals(operateKey)) {
            if (data.getLong("id") != 0L) {
                model.load(data.getPkValue());
            }
        } else if ("save".equals(operateKey) || "submit".equals(operateKey) || operateKey.contains("save")) {
            result.getSuccessPkIds().add(new HRBaseServiceHelper(metadata.getEntity()).saveOne(data));
            model.setDataChanged(false);
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentFormActions.add(view);
    }

    @Override
    public void updateView() {
        updatedViews.add(null);
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    @Override
    public void setFormTitle(LocaleString title) {
        formTitle = title;
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(new Notice("tip", message));
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(new Notice("error", message));
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add(new Notice("success", message));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, types, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps, String customData) {
        Confirm confirm = new Confirm(message, listener);
        confirms.add(confirm);
        pendingConfirms.add(confirm);
    }

    /** Driver: the user answers the latest open confirm; its listener's plugin gets confirmCallBack. */
    public void answerConfirm(MessageBoxResult result) {
        if (pendingConfirms.isEmpty()) {
            throw new IllegalStateException("no confirm is open");
        }
        Confirm confirm = pendingConfirms.remove(pendingConfirms.size() - 1);
        ConfirmCallBackListener listener = confirm.listener();
        if (listener != null && listener.getPlugin() != null) {
            listener.getPlugin().confirmCallBack(
                    new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }

    /**
     * Driver: plays the import framework for one row: sets the values (between beginInit and endInit), then
     * fires afterImportData; returns the event (isCancel, getCancelMessages).
     */
    public ImportDataEventArgs importData(Map<String, Object> values) {
        if (values != null) {
            model.beginInit();
            values.forEach(model::setValue);
            model.endInit();
        }
        ImportDataEventArgs args = new ImportDataEventArgs(this);
        fire(p -> p.afterImportData(args));
        return args;
    }

    public List<Notice> getNotifications() {
        return notifications;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    /** Every form shown from this view (opened or only recorded, F7 selectors too), in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The forms opened from this view (those with metadata whose opening was not cancelled). */
    public List<FormView> getChildViews() {
        return childViews;
    }

    /** The latest opened child with that form id (or, for a list, bill form id), or null. */
    public FormView getChildView(String formId) {
        for (int i = childViews.size() - 1; i >= 0; i--) {
            FormView child = childViews.get(i);
            if (formId.equals(child.getFormShowParameter().getFormId()) || formId.equals(child.getEntityId())) {
                return child;
            }
        }
        return null;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public LocaleString getFormTitle() {
        return formTitle;
    }

    /** The control metadata updates of a key, merged (e.g. "text", "tips"), or null. */
    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public List<ClientAction> getClientActions() {
        return clientActions;
    }

    public List<Map<String, Object>> getCustomControlMetas() {
        return customControlMetas;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    public List<IFormView> getSentFormActions() {
        return sentFormActions;
    }

    /** The first plugin of that class, or null. */
    public <T> T getPlugin(Class<T> type) {
        return plugins.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    public boolean isClosed() {
        return closed;
    }
}
