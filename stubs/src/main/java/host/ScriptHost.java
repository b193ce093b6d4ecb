// The start of the stand-in for the host platform: plays a script of actions on the forms, one a
// line, as the platform would, and prints every visible effect (host.Out). Lines starting with #
// are comments. Verbs:
//   user <id> | org <id>                    the current user / org
//   data <entity> <json object or array>    stores records (basedata by pk, or by an object of fields)
//   sql <route> <statement>                 runs SQL on the stand-in database, in the route's schema
//                                           (a select prints its rows)
//   condition <grid> <json>                 a person enters a filter grid's condition (FilterCondition JSON)
//   setting <name> <value>                  a setting of the platform's services (host.Settings)
//   open <form> [pk [status]] [k=v ...]     opens a new record, or the stored one, with custom params
//        [{json}]                           (a bill: in a BillOperationStatus, default EDIT; VIEW: any form, to look at;
//                                           k=v as text, a JSON object's typed: true, 5 as a Long;
//                                           a basedata form is used in the current org)
//   child <form> [pk] [k=v ...] [{json}]    opens a form as open does, from the form shown last
//   copy <form> <pk>                        opens a copy of a stored record
//   list <form> [k=v ...] [{json}]          opens the list of an entity (items tblnew, tbldel)
//   import <form> <json array of rows>      imports rows as the platform does (host.Imports): prints
//                                           the rejected rows with their messages, saves the kept ones
//   tree <form> [k=v ...]                   opens the tree list of an entity: its group tree, then its rows
//                                           (an entity with "treeList": true in its metadata lists so always)
//   set <field> <value> [row]               a person enters a value ("null" clears it); the plug-ins
//                                           hear beforeFieldPostBack first and may refuse it
//   addrow <entry> | delrow <entry> <row ...> | select <entry> <row ...>
//                                           (select billlistap <row ...>: rows of a list)
//   click <control> | item <toolbar item> | op <operation> | f7 <field> [row] [k=v ...] [{json}]
//                                           (click <field> <row>: a field of an entry, in that row, selected first)
//                                           (f7: custom params of the F7 list, as its field sets them;
//                                           the field's controller, metadata "controller", filters it;
//                                           a tree list F7 stays the form shown last until return or close)
//                                           (f7 on a list: the F7 of a field of its filter panel)
//                                           (op on a list: on the rows selected in billlistap)
//   cell <entry> <row> <field> | dblcell ... a person clicks / double-clicks a cell of an entry grid
//   node <tree> <id> | dblnode <tree> <id>  a person clicks / double-clicks a node of a tree view
//   expand <tree> <id> | find <tree> <text> a person expands a node of a tree view / searches it
//   check <tree> <id>                       a person checks (or unchecks) a node of a tree view
//   perm <user> <entity> <permItem> <org ...|all>  grants a permission in some orgs or in all
//   key <event> [args] [key=<control>]      the client raises a custom event (e.g. a hot key pressed,
//                                           or a field's prefix link clicked: key=<field>)
//   filter <field> <value>                  a person picks a value in the filter panel of the open list
//   confirm <Yes|No|OK|Cancel>              answers the open confirm box
//   return <json>                           the form shown last returns this and closes (a list
//                                           given [pk, ...]: those rows are selected and returned)
//   close                                   a person closes the form shown last
//   show                                    prints the model: head fields, then entry rows
//   link <field> <row>                      clicks the hyperlink of a field in a row of the list
//   cache <name> [key value]                puts a value in an app cache, or prints the cache
//                                           (cache page: prints the page cache of the form shown last)
package host;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.base.AbstractBasedataController;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public final class ScriptHost {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private ScriptHost() {
    }

    public static void main(String[] args) throws IOException {
        run(Files.readString(Path.of(args[0]), StandardCharsets.UTF_8), new PrintStream(System.out, true, StandardCharsets.UTF_8));
    }

    /** Runs a script on a fresh platform and returns what it printed. */
    public static String run(String script) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        run(script, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static void run(String script, PrintStream out) {
        Out.to(out);
        Store.reset();
        Database.reset();
        Settings.reset();
        Forms.reset();
        RequestContext.reset();
        PermissionServiceHelper.reset();
        CacheFactory.reset();
        AppCache.reset();
        try (BufferedReader reader = new BufferedReader(new StringReader(script))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    play(line);
                } catch (KDBizException e) {
                    Out.line("error", e.getMessage());
                } catch (RuntimeException e) {
                    Out.line("exception", e.toString());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void play(String line) {
        String[] head = line.split("\\s+", 3);
        String verb = head[0];
        if (verb.equals("data")) {
            data(head[1], head[2]);
            return;
        }
        if (verb.equals("sql") && head[2].trim().toLowerCase().startsWith("select")) {
            DB.query(DBRoute.of(head[1]), head[2], rs -> {
                while (rs.next()) {
                    List<String> values = new ArrayList<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        values.add(rs.getObject(i) == null ? "null" : Out.text(rs.getObject(i)));
                    }
                    Out.line("row", String.join(" ", values));
                }
                return null;
            });
            return;
        }
        if (verb.equals("sql")) {
            DB.update(DBRoute.of(head[1]), head[2], new Object[0]);
            return;
        }
        if (verb.equals("condition")) {
            FilterGrid grid = Forms.current().getControl(head[1]);
            grid.enter(SerializationUtils.fromJsonString(head[2], FilterCondition.class));
            return;
        }
        if (verb.equals("import")) {
            Imports.run(head[1], head[2]);
            return;
        }
        if (verb.equals("setting")) {
            Settings.put(head[1], head[2]);
            return;
        }
        if (verb.equals("return")) {
            FormView view = Forms.current();
            Object data = JSON.parse(line.substring(verb.length()).trim(), Feature.OrderedField);
            if (view instanceof ListView && data instanceof JSONArray) {
                ListSelectedRowCollection rows = new ListSelectedRowCollection();
                ((JSONArray) data).forEach(pk -> rows.add(new ListSelectedRow(pk(pk.toString()))));
                data = rows;
            }
            view.returnDataToParent(plain(data));
            view.close();
            return;
        }
        List<String> args = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(line.substring(verb.length()));
        while (matcher.find()) {
            args.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        switch (verb) {
            case "user":
                RequestContext.get().setUserId(Long.parseLong(args.get(0)));
                break;
            case "org":
                RequestContext.get().setOrgId(Long.parseLong(args.get(0)));
                break;
            case "open":
            case "child":
                BillShowParameter parameter = Meta.form(args.get(0)).isBill() ? new BillShowParameter() : new BaseShowParameter();
                parameter.setFormId(args.get(0));
                if (args.size() > 1 && !args.get(1).contains("=") && !args.get(1).startsWith("{")) {
                    parameter.setPkId(pk(args.get(1)));
                    parameter.setStatus(OperationStatus.EDIT);
                    boolean status = args.size() > 2 && !args.get(2).contains("=") && !args.get(2).startsWith("{");
                    parameter.setBillStatus(status ? BillOperationStatus.valueOf(args.get(2)) : BillOperationStatus.EDIT);
                    if (status && args.get(2).equals("VIEW")) {
                        parameter.setStatus(OperationStatus.VIEW);
                    }
                }
                params(parameter, args);
                if (parameter instanceof BaseShowParameter) {
                    ((BaseShowParameter) parameter).setUseOrgId(RequestContext.get().getOrgId());
                }
                Forms.open(parameter, verb.equals("child") ? Forms.current() : null);
                break;
            case "copy":
                BaseShowParameter copy = new BaseShowParameter();
                copy.setFormId(args.get(0));
                DynamicObject record = Store.get().load(Meta.form(args.get(0)).getType().getName(), pk(args.get(1)));
                clearIds(record);
                Forms.open(copy, null, record);
                break;
            case "list":
            case "tree":
                ListShowParameter list = new ListShowParameter();
                list.setFormId(verb.equals("tree") ? "bos_treelist" : "bos_list");
                list.setBillFormId(args.get(0));
                params(list, args);
                Forms.open(list, null);
                break;
            case "set":
                set(Forms.current(), args);
                break;
            case "addrow":
                Forms.current().getModel().createNewEntryRow(args.get(0));
                break;
            case "delrow":
                Forms.current().deleteRows(args.get(0), rows(args));
                break;
            case "select":
                FormView view = Forms.current();
                int[] rows = rows(args);
                if (view.getControl(args.get(0)) instanceof BillList) {
                    ((BillList) view.getControl(args.get(0))).selectRows(rows);
                    break;
                }
                ((EntryGrid) view.getControl(args.get(0))).selectRows(rows);
                view.getModel().setEntryCurrentRowIndex(args.get(0), rows.length == 0 ? 0 : rows[0]);
                break;
            case "click":
                if (args.size() > 1) {
                    String entry = Forms.current().getModel().entryOf(args.get(0));
                    ((EntryGrid) Forms.current().getControl(entry)).selectRows(rows(args));
                    Forms.current().getModel().setEntryCurrentRowIndex(entry, Integer.parseInt(args.get(1)));
                }
                control(args.get(0)).click();
                break;
            case "item":
                item(Forms.current(), args.get(0));
                break;
            case "op":
                Forms.current().invokeOperation(args.get(0));
                break;
            case "f7":
                f7(Forms.current(), args);
                break;
            case "cell":
            case "dblcell":
                EntryGrid grid = (EntryGrid) control(args.get(0));
                grid.clickCell(Integer.parseInt(args.get(1)), args.get(2), verb.equals("dblcell"));
                break;
            case "node":
            case "dblnode":
                ((TreeView) control(args.get(0))).clickNode(args.get(1), verb.equals("dblnode"));
                break;
            case "expand":
                ((TreeView) control(args.get(0))).expandNode(args.get(1));
                break;
            case "find":
                ((TreeView) control(args.get(0))).search(args.get(1));
                break;
            case "check":
                ((TreeView) control(args.get(0))).checkNode(args.get(1));
                break;
            case "filter":
                ((ListView) Forms.current()).filter(args.get(0), "null".equals(args.get(1)) ? null : args.get(1));
                break;
            case "perm":
                List<Long> orgs = args.get(3).equals("all") ? null
                        : args.subList(3, args.size()).stream().map(Long::parseLong).toList();
                PermissionServiceHelper.grant(Long.parseLong(args.get(0)), args.get(1), args.get(2), orgs);
                break;
            case "confirm":
                Forms.current().answer(MessageBoxResult.valueOf(args.get(0)));
                break;
            case "close":
                Forms.current().userClose();
                break;
            case "show":
                show(Forms.current().getModel());
                break;
            case "key":
                FormView keyed = Forms.current();
                String raiser = args.get(args.size() - 1).startsWith("key=") ? args.remove(args.size() - 1).substring(4) : null;
                CustomEventArgs event = new CustomEventArgs(keyed, raiser, args.get(0), args.size() > 1 ? args.get(1) : null);
                keyed.fire(p -> p.customEvent(event));
                break;
            case "link":
                ((ListView) Forms.current()).link(args.get(0), Integer.parseInt(args.get(1)));
                break;
            case "cache":
                if (args.size() == 1 && args.get(0).equals("page")) {
                    Out.line("value", "page = " + Forms.current().getPageCache());
                } else if (args.size() > 2) {
                    AppCache.get(args.get(0)).put(args.get(1), args.get(2));
                } else {
                    Out.line("value", args.get(0) + " = " + AppCache.get(args.get(0)));
                }
                break;
            default:
                throw new IllegalArgumentException("unknown verb " + verb);
        }
    }

    /** JSON as the platform's own values: objects as (hash) maps, arrays as lists. */
    private static Object plain(Object json) {
        if (json instanceof JSONObject) {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) json).forEach((key, value) -> map.put(key, plain(value)));
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) json).forEach(item -> list.add(plain(item)));
            return list;
        }
        return json;
    }

    private static Object pk(String text) {
        return text.matches("-?\\d+") ? (Object) Long.parseLong(text) : text;
    }

    private static void params(FormShowParameter parameter, List<String> args) {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (arg.startsWith("{")) {
                JSON.parseObject(arg, Feature.OrderedField).forEach((key, value) -> parameter.setCustomParam(key,
                        value instanceof Integer ? Long.valueOf((Integer) value) : value));
            } else if (eq > 0) {
                parameter.setCustomParam(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
    }

    private static int[] rows(List<String> args) {
        return args.subList(1, args.size()).stream().mapToInt(Integer::parseInt).toArray();
    }

    private static Control control(String key) {
        Control control = Forms.current().getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("no control " + key);
        }
        if (!Forms.current().isVisible(key)) {
            throw new IllegalStateException("control " + key + " is hidden");
        }
        return control;
    }

    private static void set(FormView view, List<String> args) {
        AbstractFormDataModel model = view.getModel();
        String key = args.get(0);
        if (key.contains(".") && model.getEntryProp(key.substring(0, key.indexOf('.'))) != null) {
            key = key.substring(key.indexOf('.') + 1);
        }
        Object value = "null".equals(args.get(1)) ? null : args.get(1);
        IDataEntityProperty property = model.getDataEntityType().findProperty(key);
        BeforeFieldPostBackEvent postBack = new BeforeFieldPostBackEvent(view.getControl(key),
                property == null || property instanceof BasedataProp ? value : ((DynamicProperty) property).convert(value));
        view.fire(p -> p.beforeFieldPostBack(postBack));
        if (postBack.isCancel()) {
            return;
        }
        if (args.size() > 2) {
            int row = Integer.parseInt(args.get(2));
            String entry = model.entryOf(key);
            model.setEntryCurrentRowIndex(entry, row);
            model.enterValue(key, value, row);
        } else {
            model.enterValue(key, value, null);
        }
    }

    private static void item(FormView view, String itemKey) {
        String[] item = view.toolbarItem(itemKey);
        if (item == null) {
            throw new IllegalArgumentException("no toolbar item " + itemKey);
        }
        if (!view.isVisible(itemKey)) {
            throw new IllegalStateException("toolbar item " + itemKey + " is hidden");
        }
        Toolbar toolbar = view.getControl(item[0]);
        if (toolbar.itemClick(itemKey, item[1]) && item[1] != null) {
            view.invokeOperation(item[1]);
        }
    }

    private static void f7(FormView view, List<String> args) {
        if (view instanceof ListView) {
            filterF7(view, args.get(0));
            return;
        }
        BasedataEdit edit = view.getControl(args.get(0));
        String entry = view.getModel().entryOf(args.get(0));
        boolean rowGiven = args.size() > 1 && args.get(1).matches("\\d+");
        int row = rowGiven ? Integer.parseInt(args.get(1)) : entry == null ? 0 : view.getModel().getEntryCurrentRowIndex(entry);
        if (entry != null) {
            view.getModel().setEntryCurrentRowIndex(entry, row);
        }
        BasedataProp property = (BasedataProp) view.getModel().getDataEntityType().findProperty(args.get(0));
        ListShowParameter list = ShowFormHelper.createShowListForm(property.getBaseEntityId(), false);
        params(list, args);
        if (view.getModel().getDataEntityType().getProperty("useorg") instanceof BasedataProp
                && view.getModel().getValue("useorg") != null) {
            list.setUseOrgId(((DynamicObject) view.getModel().getValue("useorg")).getLong("id"));
        }
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, property, row, list);
        for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            listener.beforeF7Select(e);
        }
        if (e.isCancel()) {
            Out.line("cancel", "f7 " + args.get(0));
            return;
        }
        String controller = view.getMeta().getController(args.get(0));
        if (controller != null) {
            BaseDataCustomControllerEvent core = new BaseDataCustomControllerEvent(list);
            try {
                ((AbstractBasedataController) Class.forName(controller).getDeclaredConstructor().newInstance())
                        .buildBaseDataCoreFilter(core);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("cannot bind controller " + controller, ex);
            }
            list.getListFilterParameter().getQFilters().addAll(core.getQFilters());
        }
        Forms.open(list, view);
    }

    /** The F7 of a field of a list's filter panel: the list plug-ins may filter it. */
    private static void filterF7(FormView view, String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(view, fieldName);
        view.fire(AbstractListPlugin.class, p -> p.filterContainerBeforeF7Select(e));
        BasedataProp property = (BasedataProp) view.getModel().getDataEntityType().getProperty(fieldName.split("\\.")[0]);
        ListShowParameter list = ShowFormHelper.createShowListForm(property.getBaseEntityId(), false);
        list.getListFilterParameter().getQFilters().addAll(e.getQfilters());
        Forms.open(list, view);
    }

    private static void show(AbstractFormDataModel model) {
        DynamicObject data = model.getDataEntity();
        for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
            if (!(property instanceof EntryProp)) {
                Out.line("value", property.getName() + " = " + Out.text(data.get(property)));
            }
        }
        showRows(data, "");
        Out.line("changed", String.valueOf(model.getDataChanged()));
    }

    private static void showRows(DynamicObject data, String prefix) {
        for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = data.getDynamicObjectCollection(property.getName());
                for (int i = 0; i < rows.size(); i++) {
                    StringBuilder text = new StringBuilder(prefix + property.getName() + "[" + i + "]");
                    for (IDataEntityProperty field : rows.get(i).getDataEntityType().getProperties()) {
                        if (!(field instanceof EntryProp) && !"id".equals(field.getName()) && !"seq".equals(field.getName())) {
                            text.append(" ").append(field.getName()).append("=").append(Out.text(rows.get(i).get(field)));
                        }
                    }
                    Out.line("row", text.toString());
                    showRows(rows.get(i), prefix + property.getName() + "[" + i + "].");
                }
            }
        }
    }

    private static void data(String entity, String json) {
        Object parsed = JSON.parse(json, Feature.OrderedField);
        List<Object> items = parsed instanceof JSONArray ? (JSONArray) parsed : Arrays.asList(parsed);
        for (Object item : items) {
            Store.get().save(Store.record(Meta.form(entity).getType(), (JSONObject) item, false));
        }
    }

    private static void clearIds(DynamicObject record) {
        record.getDataEntityState().setFromDatabase(false);
        record.set("id", record.getDataEntityType().getProperty("id").getPropertyType() == String.class ? "" : 0L);
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                record.getDynamicObjectCollection(property.getName()).forEach(ScriptHost::clearIds);
            }
        }
    }
}
