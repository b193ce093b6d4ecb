// Stand-in for the host platform's class of the same name: told to a list's plug-ins when a bill
// that the list opened closes.
package kd.bos.list.events;

import java.util.EventObject;

public class BillClosedCallBackEvent extends EventObject {
    private final Object pkId;

    public BillClosedCallBackEvent(Object source, Object pkId) {
        super(source);
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }
}
