/*
 * Sets the list's selected entity to "entryentity" on the list show parameter once the list's new
 * data has been created.
 */
package kd.bd.sbd.formplugin.qmc;

import java.util.EventObject;

import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;

public class InspectCfgListPlugin  extends AbstractListPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        parameter.setSelectedEntity("entryentity");
    }
}
