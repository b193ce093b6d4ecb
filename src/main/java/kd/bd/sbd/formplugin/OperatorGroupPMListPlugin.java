/*
 * Limits the operator group list to purchase groups by appending an operatorgrouptype filter.
 */
package kd.bd.sbd.formplugin;

import java.util.List;

import kd.bd.sbd.enums.OperatorGrpTypeEnum;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class OperatorGroupPMListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> listFilter = e.getQFilters();
        //设置组类型为"采购组"的过滤条件
        QFilter f = new QFilter("operatorgrouptype", "=", OperatorGrpTypeEnum.PURCHASEGRP.getValue());
        // The filter is added to the list already collected by the base class, so it narrows any
        // existing filters rather than replacing them.
        listFilter.add(f);
    }
}
