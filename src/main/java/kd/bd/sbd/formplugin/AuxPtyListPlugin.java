/*
 * Adds a fixed filter to this list so that it shows only rows whose flexid.formid equals
 * "bd_flexauxprop", on top of the filters the base list plugin sets.
 */
package kd.bd.sbd.formplugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.orm.query.QFilter;

public class AuxPtyListPlugin extends AbstractListPlugin implements IListPlugin, ListRowClickListener {

    @Override
    /**
     * 设置基础资料普通过滤条件
     */
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.getQFilters().add(new QFilter("flexid.formid", "=", "bd_flexauxprop"));
    }

}
