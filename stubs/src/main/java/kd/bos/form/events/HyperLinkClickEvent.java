// Stand-in for the host platform's class that HyperLinkClickArgs.getHyperLinkClickEvent returns
// (its callers do not name it): a click on a hyperlink cell of a list.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {
    private final String fieldName;

    public HyperLinkClickEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
