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

    /** The entity of the list's records. */
    public String getEntityTypeId() {
        return getListModel().getEntityId();
    }
}
