// Stand-in for the host platform's class of the same name: a combo field whose value is one of
// its item codes.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
    /** Item code to caption, in order. */
    protected final Map<String, String> items;

    public ComboProp(String name, Map<String, String> items) {
        super(name, String.class);
        this.items = items;
    }

    /** A combo whose items come at run time (none in the metadata) starts with no value. */
    @Override
    public Object getDefaultValue() {
        Object value = super.getDefaultValue();
        return items.isEmpty() && "".equals(value) ? null : value;
    }

    public List<ValueMapItem> getComboItems() {
        List<ValueMapItem> comboItems = new ArrayList<>();
        items.forEach((code, caption) -> comboItems.add(new ValueMapItem(code, new LocaleString(caption))));
        return comboItems;
    }
}
