/*
 * Serial-number configuration form: clicking the relcolumn control builds a field tree from the
 * sbs_billsnrelation entity, minus a few entry fields and the billhead node, and opens the
 * bd_selectfield dialog modally. closedCallBack writes the chosen value back into relcolumn.
 * propertyChanged rejects an sncheckrange value that has option 3 without option 2. afterBindData
 * gives a record not loaded from the database a default snseq one above the largest existing
 * bd_sndimension value.
 */
package kd.bd.sbd.formplugin.sn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 序列号配置表单插件
 */
public class SnParameteEditPlugein extends AbstractBasePlugIn {
    private static final Log log = LogFactory.getLog(SnParameteEditPlugein.class);
    /**
     * Entry fields removed from the entryentity of the cloned type, so the selection dialog does
     * not offer them.
     */
    private static final List<String> snmovetrackFixCols = Arrays.asList("invorg", "remark",  "snmainfileid", "handlestatus");
    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        // Registering the click is what routes presses on relcolumn into click() below.
        this.addClickListeners("relcolumn");
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("relcolumn".equals(key)) {
            String sourcebilltype = "sbs_billsnrelation";
            MainEntityType appBillMainType = MetadataServiceHelper.getDataEntityType(sourcebilltype);
            PropTreeBuildOption ops = new PropTreeBuildOption();
            // 过滤字段
            try {
                // The property removals below are made on this clone rather than on the type
                // object returned by getDataEntityType.
                appBillMainType = (MainEntityType) appBillMainType.clone();
                DataEntityPropertyCollection  entry= appBillMainType.getProperties();
                Iterator<IDataEntityProperty> itEntry = entry.iterator();
                while (itEntry.hasNext()) {
                    IDataEntityProperty dataEntityPropEntry = itEntry.next();
                    // Only the entry named entryentity is filtered; other top-level properties
                    // keep all their fields.
                    if ("entryentity".equals(dataEntityPropEntry.getName())) {
                        DynamicObjectType propertyType = ((EntryProp) dataEntityPropEntry).getDynamicCollectionItemPropertyType();
                        DataEntityPropertyCollection properties = propertyType.getProperties();
                        Iterator<IDataEntityProperty> iterator = properties.iterator();
                        while (iterator.hasNext()) {
                            IDataEntityProperty next = iterator.next();
                            // Each entry property is checked against every excluded name and
                            // dropped through the iterator, which allows removal during the walk.
                            for (String snmovetrackFixCol : snmovetrackFixCols) {
                                if (snmovetrackFixCol.equals(next.getName())) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
            } catch (CloneNotSupportedException e) {
                log.error("clone序列号配置关联表tree node失败", e);
                // On a clone failure the error is logged and rethrown as a business exception, so
                // no dialog is opened.
                throw new KDBizException(ResManager.loadKDString("clone序列号配置关联表tree node失败。", "SnParameteEditPlugein_1", "bd-sbd-formplugin"));
            }


            TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(appBillMainType, ops);
            List<TreeNode> children = srcBillNode.getChildren();
            //过滤字段
            children.removeIf(next -> "billhead".equals(next.getId()));
            //打开字段选择窗口，选择字段
            showSelectFieldForm(srcBillNode, "relcolumn", ResManager.loadKDString("请选择字段", "SnParameteEditPlugein_2", "bd-sbd-formplugin"));
        }
    }

    /**
     *  展示字段选择窗口
     */
    private void showSelectFieldForm(TreeNode billNode, String fieldCtrlKey, String caption) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bd_selectfield");
        // The whole tree goes to the dialog as JSON in the custom parameter treenodes.
        String nodesJson = SerializationUtils.toJsonString(billNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        // The action id is the field key, which is how closedCallBack knows which field the
        // returned value belongs to.
        showParameter.setCloseCallBack(new CloseCallBack(this, fieldCtrlKey));
        // 开启模态对话框
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // A null or empty caption leaves the dialog's own caption in place.
        if (StringUtils.isNotEmpty(caption)) {
            showParameter.setCaption(caption);
        }
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e){
        Object returnData = e.getReturnData();
        String actionId = e.getActionId();
        IDataModel model = this.getModel();
        // Null return data, as when the dialog is closed without a choice, leaves relcolumn
        // unchanged.
        if (returnData == null) {
            return;
        }
        if ("relcolumn".equals(actionId)) {
            model.setValue("relcolumn", returnData);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first entry of the change set is read.
        Object newValue = changeData[0].getNewValue();
        if ("sncheckrange".equals(propName)) {
            if (newValue == null) {
                return;
            }
            String sncheckrange = newValue.toString();
            // Example: a value containing 3 but not 2 is cleared with a warning, while one
            // containing both is kept.
            if (sncheckrange.contains("3")&&!sncheckrange.contains("2")) {
                // Clearing the field fires propertyChanged again with a null new value, which the
                // null check above returns from at once.
                getModel().setValue("sncheckrange", null);
                getView().showTipNotification(ResManager.loadKDString("选择批号必须先选择物料。", "SnMainFilePlugin_0", "bd-sbd-formplugin"));
            }
        }
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        boolean fromDatabase = this.getModel().getDataEntity().getDataEntityState().getFromDatabase();
        // Only new records get a default number; records loaded from the database keep their
        // stored snseq.
        if (!fromDatabase) {
            queryEntityData();
        }
    }

    /**
     * 查询表数据,然后设置编号默认的
     */
    private void queryEntityData(){
       // Loads every bd_sndimension record with no filter, reading only the snseq field.
       DynamicObject[] snseqs= BusinessDataServiceHelper.load("bd_sndimension","snseq",null);
       List<Integer> snseq=new ArrayList<Integer>(snseqs.length);
       for (int i = 0; i < snseqs.length; i++) {
           // The cast needs snseq to hold an Integer; any other type fails here.
           int sns=(int) snseqs[i].get("snseq");
           snseq.add(sns);
       }
       // With existing values 1, 2 and 5 the default becomes 6; with no records, max is 0 and the
       // first number is 1.
       int max = snseq.isEmpty() ? 0 : Collections.max(snseq);
       getModel().setValue("snseq",max+1);
    }
}
