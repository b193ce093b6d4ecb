/*
 * Passes the current layout id into list-level save and submit operations as the option variable
 * layoutsolution. It finds the layout the same way as the bill form plugin, but reads the bill
 * form id and the entity from the list view.
 */
package kd.bd.sbd.formplugin.dataconfig;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.billtype.BillTypeServiceHelper;

/**
 * 列表保存、提交时传入当前布局方案
 */
public class DataChangeListPlugin extends AbstractListPlugin {
    //保存
    private static final String SAVE = "save";
    //提交
    private static final String SUBMIT = "submit";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate)args.getSource();
        switch(operate.getOperateKey()) {
        	case SAVE:
				operate.getOption().setVariableValue("layoutsolution", getLayoutSolution());
			    break;	
			case SUBMIT:
				operate.getOption().setVariableValue("layoutsolution", getLayoutSolution());
			    break;
			default:
				break;
        }
    }

    /**
     * 	获取当前的布局方案
     */
    private String getLayoutSolution() {
        // The cast requires this plugin to run on a list view.
        IListView view = (IListView) this.getView();

        String formId = view.getBillFormId();
        String name = view.getListModel().getEntityId();
        List<Map<String, Object>> layouts = null;
        // BaseFormModel forms registered in bos_formmeta use the model-type overload; the layout
        // whose number equals the bill form id is returned, and get(0) throws when none matches.
        if(QueryServiceHelper.exists("bos_formmeta", new QFilter[] {new QFilter("number","=",formId),new QFilter("modeltype","=","BaseFormModel")})) {
            layouts = BillTypeServiceHelper.getBillLayoutByFormId(name,"BaseFormModel");
        }else {
            layouts = BillTypeServiceHelper.getBillLayoutByFormId(name);
        }
        List<Object> collect = layouts.stream().filter(obj -> formId.equals(obj.get("number")))
                .map(obj -> obj.get("id")).collect(Collectors.toList());
        return collect.get(0).toString();

    }
}
