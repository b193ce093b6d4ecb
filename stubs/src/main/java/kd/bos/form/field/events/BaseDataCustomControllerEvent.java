// Stand-in for the host platform's class of the same name: a base data F7 about to open; its
// controller adds the filters that the F7 list applies.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent {
    private final FormShowParameter listShowParameter;
    private final List<QFilter> qFilters = new ArrayList<>();

    public BaseDataCustomControllerEvent(FormShowParameter listShowParameter) {
        this.listShowParameter = listShowParameter;
    }

    public FormShowParameter getListShowParameter() {
        return listShowParameter;
    }

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
