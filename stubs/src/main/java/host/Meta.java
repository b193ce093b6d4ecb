// Part of the stand-in for the host platform: the metadata of a form or entity, read from
// metadata/<number>.json on the class path: display name, table ("alias"), fields (type, caption,
// default, combo items, base entity, editor, mustInput, F7 controller), entries and sub-entries,
// the list form's own fields ("listFields"), controls, operations (their type), the plug-ins bound
// to the form and to its list, whether the form is a bill ("bill": true) or a basedata
// ("basedata": true), and the common filters of the list. A form with "entity" shows another
// entity's records (its type, fields and controls), with plug-ins of its own.
// A field's default "currentorg" is the current org when a record is made.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.control.Control;

public final class Meta {
    private static final Map<String, Meta> CACHE = new ConcurrentHashMap<>();
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.field.", "kd.bos.form.control.", "kd.bos.list.",
        "kd.bos.form.container."};

    private final JSONObject json;
    private final MainEntityType type;
    private MainEntityType listType;
    /** Control key to the simple class name of its control. */
    private final Map<String, String> controls = new HashMap<>();
    /** Toolbar item key to its toolbar and operation key. */
    private final Map<String, String[]> items = new HashMap<>();
    /** Basedata field to the class of the controller of its F7 ("controller"). */
    private final Map<String, String> fieldControllers = new HashMap<>();

    private Meta(String number, JSONObject json) {
        this.json = json;
        Meta base = json.containsKey("entity") ? form(json.getString("entity")) : null;
        if (base != null) {
            // a form over another entity's records (e.g. a list of some of them): its type and controls
            this.type = base.type;
            controls.putAll(base.controls);
            items.putAll(base.items);
        } else {
            this.type = json.getBooleanValue("basedata") ? new BasedataEntityType(number) : new MainEntityType(number);
            type.setDisplayName(new LocaleString(json.getString("name")));
            type.setAppId(json.getString("appId"));
            type.setAlias(json.getString("alias"));
            type.addProperty(new DynamicProperty("id", "string".equals(json.getString("pkType")) ? String.class : Long.class));
            addFields(type, json);
        }
        JSONObject declared = json.getJSONObject("controls");
        if (declared != null) {
            for (String key : declared.keySet()) {
                Object spec = declared.get(key);
                JSONObject object = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
                controls.put(key, spec instanceof String ? (String) spec : object.getString("type"));
                JSONObject toolbarItems = object.getJSONObject("items");
                if (toolbarItems != null) {
                    toolbarItems.forEach((item, op) -> items.put(item, new String[] {key, (String) op}));
                }
            }
        }
        JSONObject listFields = json.getJSONObject("listFields");
        if (listFields != null) {
            listType = new MainEntityType(type.getName());
            listType.setDisplayName(type.getDisplayName());
            listType.setAlias(type.getAlias());
            listType.addProperty(new DynamicProperty("id", type.getPrimaryKey().getPropertyType()));
            addFields(listType, json);
            listFields.forEach((name, spec) -> listType.addProperty(field(name, spec)));
        }
    }

    public static Meta form(String number) {
        Meta meta = CACHE.get(number);
        if (meta == null) {
            meta = read(number);
            Meta before = CACHE.putIfAbsent(number, meta);
            meta = before == null ? meta : before;
        }
        return meta;
    }

    private static Meta read(String number) {
        try (InputStream in = Meta.class.getResourceAsStream("/metadata/" + number + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for form " + number);
            }
            return new Meta(number, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                    Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addFields(DynamicObjectType owner, JSONObject spec) {
        JSONObject fields = spec.getJSONObject("fields");
        if (fields != null) {
            for (String name : fields.keySet()) {
                owner.addProperty(field(name, fields.get(name)));
            }
        }
        JSONObject entries = spec.getJSONObject("entries");
        if (entries != null) {
            for (String name : entries.keySet()) {
                DynamicObjectType rowType = new DynamicObjectType(name);
                rowType.addProperty(new DynamicProperty("id", Long.class));
                rowType.addProperty(new DynamicProperty("seq", Integer.class));
                addFields(rowType, entries.getJSONObject(name));
                EntryProp entry = new EntryProp(name, rowType);
                String caption = entries.getJSONObject(name).getString("caption");
                entry.setDisplayName(new LocaleString(caption == null ? name : caption));
                owner.addProperty(entry);
                controls.putIfAbsent(name, "EntryGrid");
            }
        }
    }

    private DynamicProperty field(String name, Object spec) {
        JSONObject object = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        String kind = spec instanceof String ? (String) spec : object.getString("type");
        DynamicProperty property;
        switch (kind) {
            case "text":
                property = new TextProp(name);
                break;
            case "multilang":
                property = new DynamicLocaleProperty(name);
                break;
            case "integer":
                property = new DynamicProperty(name, Integer.class);
                break;
            case "long":
                property = new BigIntProp(name);
                break;
            case "decimal":
                property = new DynamicProperty(name, BigDecimal.class);
                break;
            case "boolean":
                property = new DynamicProperty(name, Boolean.class);
                break;
            case "date":
                property = new DateTimeProp(name);
                break;
            case "combo":
                Map<String, String> comboItems = new LinkedHashMap<>();
                Object declared = object.get("items");
                if (declared instanceof List) {
                    ((List<?>) declared).forEach(item -> comboItems.put(item.toString(), item.toString()));
                } else if (declared instanceof Map) {
                    ((Map<?, ?>) declared).forEach((code, caption) -> comboItems.put(code.toString(), caption.toString()));
                }
                property = new ComboProp(name, comboItems);
                break;
            case "basedata":
                property = new BasedataProp(name, object.getString("entity"));
                controls.put(name, "BasedataEdit");
                break;
            default:
                throw new IllegalArgumentException("unknown field type " + kind + " of " + name);
        }
        controls.putIfAbsent(name, "FieldEdit");
        if (object.containsKey("controller")) {
            fieldControllers.put(name, object.getString("controller"));
        }
        if (object.containsKey("edit")) {
            controls.put(name, object.getString("edit"));
        }
        property.setDisplayName(new LocaleString(object.containsKey("caption") ? object.getString("caption") : name));
        property.setDefaultValue(object.get("default"));
        property.setMustInput(object.getBooleanValue("mustInput"));
        return property;
    }

    public MainEntityType getType() {
        return type;
    }

    /** The type of the entity's list model: the entity's fields and the list form's own ("listFields"). */
    public MainEntityType getListType() {
        return listType == null ? type : listType;
    }

    /** Whether the form is a bill ("bill": true): it is opened with a BillShowParameter. */
    public boolean isBill() {
        return json.getBooleanValue("bill");
    }

    public List<String> getPlugins() {
        return strings("plugins");
    }

    public List<String> getListPlugins() {
        return strings("listPlugins");
    }

    /** The columns of the entity's list (field paths, entry fields as entry.field); none: number and name. */
    public List<String> getListColumns() {
        return strings("listColumns");
    }

    /** The basedata field whose records are the groups of the tree list ("tree"), or null. */
    public String getTreeField() {
        return json.getString("tree");
    }

    /** The field names of the common filters of the list's filter panel. */
    public List<String> getFilterColumns() {
        return strings("filterColumns");
    }

    /** Whether every list of the entity, its F7 too, is a tree list ("treeList": true). */
    public boolean isTreeList() {
        return json.getBooleanValue("treeList");
    }

    /** How the tree list's nodes show a group ("treeTextFormat": "{code} {name}"), or null. */
    public String getTreeTextFormat() {
        return json.getString("treeTextFormat");
    }

    private List<String> strings(String key) {
        return json.containsKey(key) ? json.getJSONArray(key).toJavaList(String.class) : new ArrayList<>();
    }

    /** The type of an operation ("operations": {"<key>": "<type>"}, e.g. deleteentry), else its key. */
    public String operationType(String operateKey) {
        JSONObject operations = json.getJSONObject("operations");
        return operations != null && operations.containsKey(operateKey) ? operations.getString(operateKey) : operateKey;
    }

    /** The class of the controller of a basedata field's F7, or null. */
    public String getController(String field) {
        return fieldControllers.get(field);
    }

    /** The toolbar and operation key of a toolbar item, or null. */
    public String[] item(String itemKey) {
        return items.get(itemKey);
    }

    /** What the metadata declares of a control (an object: its type and more, such as the "entity" a BillList lists), or null. */
    public JSONObject control(String key) {
        JSONObject declared = json.getJSONObject("controls");
        return declared == null ? null : declared.getJSONObject(key);
    }

    /** A new control of the kind the metadata gives the key, or null where the form has none. */
    public Control createControl(String key) {
        String kind = controls.get(key);
        if (kind == null) {
            return null;
        }
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(pkg + kind).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("unknown control type " + kind + " of " + key);
    }
}
