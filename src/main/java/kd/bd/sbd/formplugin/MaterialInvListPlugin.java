/*
 * List plugin that replaces the list's sort order with the string "," when filters are set, and
 * tags every operation with the variable "appnumber" set to "sbd".
 */
package kd.bd.sbd.formplugin;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;

public class MaterialInvListPlugin extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        String orderBy = ",";
        e.setOrderBy(orderBy);
    }
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate oper = (FormOperate) args.getSource();
		// The variable goes on the operation's option before it runs, after the base class
		// handling.
		oper.getOption().setVariableValue("appnumber", "sbd");
	}
}
