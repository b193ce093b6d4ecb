// Stand-in for the host platform's class of the same name: raised while a form's controls are
// built; plug-ins add items that change a control's metadata ({id, vi=0} hides it, {id, bc} gives
// its background colour).
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {
    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }
}
