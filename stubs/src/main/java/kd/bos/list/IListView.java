// Stand-in for the host platform's class of the same name: an open list.
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    IListModel getListModel();
}
