// Stand-in for the host platform's class of the same name: the editor of a combo field, whose
// options a plug-in may set (printed as they are offered).
package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

import host.Out;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        Out.line("options", getKey() + items.stream().map(i -> " " + i.getValue() + "=" + i.getCaption().getLocaleValue())
                .collect(Collectors.joining(",")));
    }
}
