// Part of the stand-in for the host platform: opens forms and lists as the platform does (binds
// the plug-ins named in the metadata, raises preOpenForm, then the open events), keeps the open
// ones (a lookup list only with a close callback, or a tree list, whose tree a person clicks, until
// return or close), and runs the operations on the stand-in store.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.Audit;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;

public final class Forms {
    private static final List<FormView> OPEN = new ArrayList<>();
    private static int pages;

    private Forms() {
    }

    static void reset() {
        OPEN.clear();
        pages = 0;
    }

    public static FormView open(FormShowParameter parameter, FormView parent) {
        return open(parameter, parent, null);
    }

    /** Opens a form: new, the stored record of the parameter's pk, or a copy of the given record. */
    static FormView open(FormShowParameter parameter, FormView parent, DynamicObject copy) {
        boolean list = parameter instanceof ListShowParameter;
        Meta meta = Meta.form(list ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId());
        parameter.setPageId("page" + ++pages);
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
            parameter.setParentFormId(parent.getFormShowParameter().getFormId());
        }
        boolean tree = "bos_treelist".equals(parameter.getFormId()) || meta.isTreeList();
        FormView view = !list ? new FormView(parameter, meta) : tree
                ? new TreeListView((ListShowParameter) parameter, meta) : new ListView((ListShowParameter) parameter, meta);
        view.bind(list ? meta.getListPlugins() : meta.getPlugins(), parent);
        PreOpenFormEventArgs e = new PreOpenFormEventArgs(parameter);
        view.fire(p -> p.preOpenForm(e));
        if (e.isCancel()) {
            Out.line("cancel", e.getCancelMessage() == null ? parameter.getFormId() : e.getCancelMessage());
            if (e.getCancelFormShowParameter() != null) {
                open(e.getCancelFormShowParameter(), parent);
            }
            return null;
        }
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        Out.line("form", parameter.getFormId() + (list ? " " + meta.getType().getName()
                : " " + (meta.isBill() ? ((BillShowParameter) parameter).getBillStatus() : parameter.getStatus()))
                + (pk == null ? "" : " " + pk)
                + (parameter.getCustomParams().isEmpty() ? "" : " " + parameter.getCustomParams()));
        if (!(list && ((ListShowParameter) parameter).isLookUp()) || parameter.getCloseCallBack() != null || tree) {
            OPEN.add(view);
        }
        DynamicObject stored = copy;
        if (pk != null) {
            stored = Store.get().load(meta.getType().getName(), pk);
            if (stored == null) {
                throw new IllegalArgumentException("no " + meta.getType().getName() + " with id " + pk);
            }
        }
        view.open(stored, copy != null);
        return view;
    }

    /** The form a person works in: the last one opened and not closed. */
    public static FormView current() {
        if (OPEN.isEmpty()) {
            throw new IllegalStateException("no form is open");
        }
        return OPEN.get(OPEN.size() - 1);
    }

    /** Forgets a closed form; false when it was not open. */
    public static boolean close(FormView view) {
        return OPEN.remove(view);
    }

    public static FormView byPage(String pageId) {
        return OPEN.stream().filter(v -> v.getPageId().equals(pageId)).findFirst().orElse(null);
    }

    /**
     * Runs an operation on a record: save (and saveandnew) stores it, submit / audit / unaudit set
     * its status B / C / A and store it, delete removes it; any other key does nothing here. A
     * record missing a must-input value (of its head or rows) is not written: the result fails with
     * a message for each. A stored record's modifier is the current user. Returns whether the
     * record was written.
     */
    public static boolean execute(String operateKey, DynamicObject data, OperationResult result) {
        return execute(operateKey, data, Set.of(), result);
    }

    /** As above; save and submit refuse the fields a form's plug-ins marked must-input on its view empty too. */
    public static boolean execute(String operateKey, DynamicObject data, Set<String> mustInput, OperationResult result) {
        String entity = data.getDataEntityType().getName();
        String status = operateKey.equals("submit") ? "B" : operateKey.equals("audit") ? "C"
                : operateKey.equals("unaudit") || operateKey.equals("unsubmit") ? "A" : null;
        if (status != null && data.containsProperty("status")) {
            data.set("status", status);
        }
        if (operateKey.equals("delete")) {
            Store.get().delete(entity, data.getPkValue());
            result.getSuccessPkIds().add(data.getPkValue());
            Out.line("deleted", entity + " " + data.getPkValue());
            return true;
        }
        if (status == null && !operateKey.equals("save") && !operateKey.equals("saveandnew")) {
            return false;
        }
        List<String> missing = new ArrayList<>();
        missing(data, "", status == null || operateKey.equals("submit") ? mustInput : Set.of(), missing);
        if (!missing.isEmpty()) {
            result.setSuccess(false);
            missing.forEach(text -> result.getAllErrorOrValidateInfo().add(() -> text));
            return false;
        }
        if (data.containsProperty("modifier")) {
            data.set("modifier", RequestContext.get().getCurrUserId());
        }
        Object pk = Store.get().save(data);
        result.getSuccessPkIds().add(pk);
        Out.line("saved", entity + " " + pk + (status == null ? "" : " status " + status));
        return true;
    }

    /** The operation of a key, as the source of its events: save, submit and audit are of their own types. */
    public static FormOperate operate(String operateKey) {
        switch (operateKey) {
            case "save":
                return new Save();
            case "submit":
                return new Submit();
            case "audit":
                return new Audit();
            default:
                return new FormOperate(operateKey);
        }
    }

    private static void missing(DynamicObject record, String where, Set<String> mustInput, List<String> messages) {
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            Object value = Store.plain(record.get(property));
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                for (int i = 0; i < rows.size(); i++) {
                    missing(rows.get(i), where + property.getDisplayName().getLocaleValue() + "第" + (i + 1) + "行：", mustInput,
                            messages);
                }
            } else if ((((DynamicProperty) property).isMustInput() || mustInput.contains(property.getName()))
                    && (value == null || value.toString().isBlank())) {
                messages.add(where + property.getDisplayName().getLocaleValue() + " 必须录入。");
            }
        }
    }
}
