/*
 * Edit-form plugin that narrows the base-data picker of the tracerange field. Before the picker
 * opens, it reads the domain values from entry rows of bd_manustrconfig records with status C and
 * enable 1. It then limits the list to records whose id is among those values.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description: 生产策略编辑界面
 */
public class ManuStrategyEditPlugin extends AbstractBasePlugIn  implements BeforeF7SelectListener{

    /**
     * 生产策略配置
     */
    private static final String BD_MANUSTRCONFIG = "bd_manustrconfig";

    /**
     *  追溯范围
     */
    private static final String TRACE_RANGE = "tracerange";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit edit = this.getControl(TRACE_RANGE);
        edit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        BasedataEdit edit = (BasedataEdit)e.getSource();
        if(StringUtils.equalsIgnoreCase(edit.getKey(),TRACE_RANGE)) {
            // Only configuration records whose status is C and enable is 1 contribute domain
            // values.
            QFilter qFilter = new QFilter("status", "=", "C");
            qFilter.and(new QFilter("enable", "=", "1"));
            // The alias makes the entry column the first column of each row, which is then read by
            // position.
            String selectField = "entryentity.domain domain";
            // A set drops domain ids that repeat across configuration rows.
            Set<Long> ids = new HashSet<>(16);
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(),
                    BD_MANUSTRCONFIG, selectField, new QFilter[]{qFilter}, null)) {
                for (Row row : dataSet) {
                    ids.add(row.getLong(0));
                }
            }
            ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
            // Adds an id-in filter to the picker's list, so only domain ids taken from qualifying
            // configurations can be chosen.
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id","in", ids));
        }
    }
}
