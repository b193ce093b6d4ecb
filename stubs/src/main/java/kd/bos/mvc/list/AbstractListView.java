// Stand-in for the host platform's class of the same name: the base of an open list.
package kd.bos.mvc.list;

import host.Meta;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public abstract class AbstractListView extends FormView implements IListView {
    protected AbstractListView(FormShowParameter parameter, Meta meta) {
        super(parameter, meta);
    }

    /** The number of the list's form (in the stand-in also its entity's). */
    public String getEntityTypeId() {
        return getEntityId();
    }
}
