// Stand-in for the host platform's class of the same name: an open form. It binds the plug-ins
// that the form's metadata names, raises their events in the platform's order, and prints what a
// person would see (host.Out).
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;

import host.Forms;
import host.Meta;
import host.Out;
import host.Store;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.SaveAndNew;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseModel;

public class FormView implements IFormView {
    protected final FormShowParameter parameter;
    protected final Meta meta;
    protected final AbstractFormDataModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Set<String> hidden = new HashSet<>();
    private final Set<String> mustInput = new HashSet<>();
    private FormView parent;
    private ConfirmCallBackListener confirm;
    private Object returnData;

    public FormView(FormShowParameter parameter, Meta meta) {
        this.parameter = parameter;
        this.meta = meta;
        this.model = new BaseModel(parameter instanceof ListShowParameter ? meta.getListType() : meta.getType());
        this.model.setEvents(this::modelEvent);
    }

    /** Binds the plug-ins named in the metadata (a list binds the list plug-ins). */
    public void bind(List<String> pluginClasses, FormView parent) {
        this.parent = parent;
        for (String name : pluginClasses) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot bind plug-in " + name, e);
            }
        }
    }

    /** Raises an event on every plug-in, in the order the metadata names them. */
    public void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /** Raises an event on the plug-ins of one kind (list plug-ins, tree list plug-ins, ...). */
    public <T> void fire(Class<T> kind, Consumer<? super T> event) {
        fire(p -> {
            if (kind.isInstance(p)) {
                event.accept(kind.cast(p));
            }
        });
    }

    private void modelEvent(Object e) {
        if (e instanceof PropertyChangedArgs) {
            fire(p -> p.propertyChanged((PropertyChangedArgs) e));
        } else if (e instanceof AfterAddRowEventArgs) {
            fire(p -> p.afterAddRow((AfterAddRowEventArgs) e));
        } else if (e instanceof AfterDeleteRowEventArgs) {
            Control grid = controls.get(((AfterDeleteRowEventArgs) e).getEntryProp().getName());
            if (grid instanceof EntryGrid) {
                ((EntryGrid) grid).selectRows(new int[0]);
            }
            fire(p -> p.afterDeleteRow((AfterDeleteRowEventArgs) e));
        }
    }

    /** Shows the data (new, stored or copied) and raises the open events after preOpenForm passed. */
    public void open(DynamicObject stored, boolean copy) {
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        fire(p -> p.loadCustomControlMetas(metas));
        for (Map<String, Object> item : metas.getItems()) {
            if (item.containsKey("vi")) {
                Out.line("visible", item.get("id") + " " + !Integer.valueOf(0).equals(item.get("vi")));
            }
            item.keySet().stream().filter(k -> !"id".equals(k) && !"vi".equals(k))
                    .forEach(k -> Out.line("style", item.get("id") + " " + k + "=" + item.get(k)));
        }
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(new EventObject(this)));
        show(stored, copy);
    }

    /** Shows a new record (afterCreateNewData), a copy (afterCopyData) or a stored one (afterLoadData), then binds it. */
    private void show(DynamicObject stored, boolean copy) {
        if (stored == null) {
            model.createNewData();
            model.setDataChanged(false);
            fire(p -> p.afterCreateNewData(new EventObject(model)));
        } else if (copy) {
            model.setDataEntity(stored);
            model.setDataChanged(true);
            fire(p -> p.afterCopyData(new EventObject(model)));
        } else {
            model.setDataEntity(stored);
            model.setDataChanged(false);
            fire(p -> p.afterLoadData(new EventObject(model)));
        }
        fire(p -> p.beforeBindData(new EventObject(this)));
        new ArrayList<>(controls.keySet()).forEach(key -> bindGrid(key, -1));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    /** Shows an entry's rows (all, or the given one) in its grid, where the form has one; a list the form holds reads its rows. */
    private void bindGrid(String key, int row) {
        if (controls.get(key) instanceof BillList) {
            ((BillList) controls.get(key)).bindData();
        }
        if (controls.get(key) instanceof EntryGrid) {
            DynamicObjectCollection data = model.getEntryEntity(key);
            List<RowDataEntity> rows = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                if (row < 0 || i == row) {
                    rows.add(new RowDataEntity(i, data.get(i)));
                }
            }
            ((EntryGrid) controls.get(key)).bindData(rows);
        }
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    public Meta getMeta() {
        return meta;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null && !controls.containsKey(key)) {
            control = newControl(key);
            if (control != null) {
                control.setKey(key);
                control.setView(this);
            }
            controls.put(key, control);
        }
        return (T) control;
    }

    /** A new control of the kind the metadata gives the key, or null where the form has none. */
    protected Control newControl(String key) {
        return meta.createControl(key);
    }

    /** The toolbar and operation key of a toolbar item of the form, or null. */
    public String[] toolbarItem(String itemKey) {
        return meta.item(itemKey);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getEntityId() {
        return meta.getType().getName();
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }

            @Override
            public String toString() {
                return new TreeMap<>(pageCache).toString();
            }
        };
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
        bindGrid(key, -1);
    }

    @Override
    public void updateView(String key, int row) {
        bindGrid(key, row);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        List<String> known = known(keys);
        if (!known.isEmpty()) {
            Out.line("enable", String.join(",", known) + " " + enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        List<String> known = known(keys);
        if (!known.isEmpty()) {
            Out.line("enable", String.join(",", known) + "[" + row + "] " + enable);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        List<String> known = known(keys);
        if (visible) {
            hidden.removeAll(known);
        } else {
            hidden.addAll(known);
        }
        if (!known.isEmpty()) {
            Out.line("visible", String.join(",", known) + " " + visible);
        }
    }

    /**
     * The keys the form has (a field, an entry, a control or a toolbar item of its metadata, a list's
     * also those of bos_list); the platform ignores any other key.
     */
    private List<String> known(String... keys) {
        List<String> known = new ArrayList<>();
        for (String key : keys) {
            if (getControl(key) != null || toolbarItem(key) != null) {
                known.add(key);
            }
        }
        return known;
    }

    /** A plug-in marks a field must-input (or not) on the view: save and submit refuse it empty. */
    public void setMustInput(String key, boolean mustInput) {
        if (mustInput) {
            this.mustInput.add(key);
        } else {
            this.mustInput.remove(key);
        }
    }

    /** Whether a person sees the control (or toolbar item): false after it was hidden. */
    public boolean isVisible(String key) {
        return !hidden.contains(key);
    }

    @Override
    public void showMessage(String message) {
        Out.line("message", message);
    }

    /** A message box; its detail lines follow the message, each after " | ". */
    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        Out.line("message", message + (detail == null || detail.isEmpty() ? "" : " | " + detail.replace("\n", " | ")));
    }

    @Override
    public void showTipNotification(String message) {
        Out.line("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        Out.line("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Out.line("success", message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, "", options, ConfirmTypes.Default, listener, Map.of());
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener) {
        showConfirm(message, detail, options, types, listener, Map.of());
    }

    /** A confirm box; its detail lines follow the message, each after " | ". */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        StringBuilder buttons = new StringBuilder();
        for (MessageBoxResult result : MessageBoxResult.values()) {
            if (buttonNames != null && buttonNames.containsKey(result.getValue())) {
                buttons.append(buttons.length() == 0 ? " [" : ", ").append(result).append("=")
                        .append(buttonNames.get(result.getValue()));
            }
        }
        Out.line("confirm", message + (detail == null || detail.isEmpty() ? "" : " | " + detail.replaceAll("\r?\n", " | "))
                + (buttons.length() == 0 ? "" : buttons + "]"));
        confirm = listener;
    }

    /** A person answers the open confirm box. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirm;
        if (listener == null) {
            throw new IllegalStateException("no confirm box is open");
        }
        confirm = null;
        if (listener.getPlugin() == this && result == MessageBoxResult.Yes) {
            close();
        } else if (listener.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) listener.getPlugin())
                    .confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
        }
    }

    @Override
    public void showForm(FormShowParameter child) {
        Forms.open(child, this);
    }

    /**
     * A person closes the form: plug-ins may cancel it in beforeClosed; data with changes that are
     * not saved (change marks) is closed only when the person answers Yes; a list holds no record to save.
     */
    public void userClose() {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(e));
        if (!e.isCancel() && !(this instanceof IListView) && model.isChangedByPerson()) {
            showConfirm("数据已修改，是否不保存直接关闭？", MessageBoxOptions.YesNo, new ConfirmCallBackListener("close", this));
        } else if (!e.isCancel()) {
            close();
        }
    }

    @Override
    public void close() {
        if (!Forms.close(this)) {
            return;
        }
        Out.line("closed", parameter.getFormId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin())
                    .closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
        if (parent != null) {
            parent.childClosed(this);
        }
    }

    /** Told when a form that this one opened closes. */
    protected void childClosed(FormView child) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        Out.line("return", Out.text(data));
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Forms.byPage(pageId);
    }

    /** A person deletes entry rows: plug-ins may cancel it in beforeDeleteRow. */
    public void deleteRows(String entryKey, int[] rows) {
        BeforeDeleteRowEventArgs e = new BeforeDeleteRowEventArgs(model.getEntryProp(entryKey), rows);
        fire(p -> p.beforeDeleteRow(e));
        if (!e.isCancel()) {
            model.deleteEntryRows(entryKey, rows);
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = operate(operateKey);
        operate.setEntityId(getEntityId());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        operate.getOption().getVariables().forEach((name, value) -> Out.line("option", operateKey + " " + name + "=" + value));
        DynamicObject data = model.getDataEntity();
        Object status = data.containsProperty("status") ? data.get("status") : null;
        execute(operateKey, result);
        // the store holds the operation's new status; the form's data shows it after afterDoOperation
        Object newStatus = status == null ? null : data.get("status");
        if (!Objects.equals(status, newStatus)) {
            data.set("status", status);
        }
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        if (!Objects.equals(status, newStatus) && result.isSuccess()) {
            data.set("status", newStatus);
        }
        boolean newOnForm = "new".equals(operateKey) && !(this instanceof IListView);
        if ((operate instanceof SaveAndNew || newOnForm) && result.isSuccess()) {
            if (newOnForm) {
                parameter.setStatus(OperationStatus.ADDNEW);
            }
            show(null, false);
        }
        return result;
    }

    /** The operation a plug-in sees (a list adds its selected rows). */
    protected FormOperate operate(String operateKey) {
        return "saveandnew".equals(operateKey) ? new SaveAndNew(operateKey) : Forms.operate(operateKey);
    }

    /**
     * Runs an operation on the form's record (an entry operation by its type, see Meta.operationType);
     * refresh shows the stored record again (afterLoadData, then the bind events). Writing the record
     * (save, submit, audit, ...) clears its change marks.
     */
    protected void execute(String operateKey, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        DynamicObject stored = "refresh".equals(operateKey) ? Store.get().load(getEntityId(), data.getPkValue()) : null;
        if (stored != null) {
            show(stored, false);
            return;
        }
        if (!runEntryOperation(meta.operationType(operateKey)) && Forms.execute(operateKey, data, mustInput, result)) {
            if ("save".equals(operateKey)) {
                parameter.setStatus(OperationStatus.EDIT);
            }
            model.setDataChanged(false);
        }
        result.getAllErrorOrValidateInfo().forEach(info -> Out.line("error", info.getMessage()));
    }

    /** The client proxy prints the actions it sends to the client; the page cache is the form's. */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (action, param) -> Out.line("action", action + " " + JSON.toJSONString(param));
        }
        return type == IPageCache.class ? (T) getPageCache() : null;
    }

    /**
     * newentry adds a row to the form's first entry, insertentry inserts one before its first
     * selected row, and the new row is selected; deleteentry deletes the selected rows. False for
     * any other operation.
     */
    private boolean runEntryOperation(String operateKey) {
        EntryProp entry = (EntryProp) meta.getType().getProperties().stream().filter(p -> p instanceof EntryProp)
                .findFirst().orElse(null);
        if (entry == null || !Arrays.asList("newentry", "insertentry", "deleteentry").contains(operateKey)) {
            return false;
        }
        EntryGrid grid = getControl(entry.getName());
        int[] selected = grid.getSelectRows();
        if ("deleteentry".equals(operateKey)) {
            if (selected.length > 0) {
                model.deleteEntryRows(entry.getName(), selected);
            }
        } else {
            boolean insert = "insertentry".equals(operateKey) && selected.length > 0;
            int row = insert ? model.insertEntryRow(entry.getName(), selected[0]) : model.createNewEntryRow(entry.getName());
            grid.selectRows(new int[] {row});
        }
        return true;
    }

    @Override
    public String toString() {
        return parameter.getFormId() + " " + Arrays.asList(parameter.getPageId());
    }
}
