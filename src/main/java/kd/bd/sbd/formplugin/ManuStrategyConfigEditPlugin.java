/*
 * Edit-form plugin for a strategy configuration that lets a user pick a field path from the bill
 * chosen in an entry row and store it in a sub-entry row. For non-administrators, afterBindData
 * hides the editing toolbar items and disables the main panel. A click on the field control first
 * runs beforeClick, which cancels when the selected entry row has no bill. Otherwise click builds
 * the bill's property tree and opens a modal picker, and closedCallBack writes the chosen path
 * back under the same action key. Changing the bill clears the field on the sub-entry rows.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.permission.model.AdminType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description: 生产策略配置编辑界面插件
 */
public class ManuStrategyConfigEditPlugin extends AbstractBasePlugIn {

    /**
     * 字段
     */
    private static final String KEY_FIELD = "field";
    /**
     * 适用范围
     */
    private static final String KEY_DOMAIN = "domain";

    /**
     * 单据
     */
    private static final String KEY_BILLTYPE = "billentity";

    /**
     * 维度
     */
    private static final String KEY_DIMENSION = "dimension";

    /**
     * 单据分录
     */
    private static final String KEY_ENTRYENTITY = "entryentity";
    /**
     * 维度分录
     */
    private static final String KEY_SUBENTRYENTITY = "subentryentity";

    private static final Log log = LogFactory.getLog(ManuStrategyConfigEditPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {

    }

    @Override
    public void afterBindData(EventObject e) {
        // 权限控制
        RequestContext requestContext = RequestContext.get();
        long userID = requestContext.getCurrUserId();
        // Only users holding the Administrator admin type keep the toolbar and panel usable;
        // everyone else gets the restricted view below.
        boolean isAdmin = PermissionServiceHelper.isAdminUser(userID, AdminType.Administrator);
        if (!isAdmin) {
            // 设置避免出现不必要的菜单 非管理员不能设置的属性
            getView().setVisible(Boolean.FALSE, new String[]{"bar_new", "bar_delete", "bar_save", "bar_disable", "bar_more"});
            getView().setEnable(Boolean.FALSE, new String[]{"flexpanelap"});
        }
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the field control so the form raises both beforeClick and click for it.
        this.addClickListeners(new String[]{KEY_FIELD});
    }

    public void beforeClick(BeforeClickEvent evt) {
        Control source = (Control) evt.getSource();
        if (KEY_FIELD.equals(source.getKey())) {
            EntryGrid entry = this.getControl(KEY_ENTRYENTITY);
            // With no grid selection, the first row (index 0) is used. The same rule is repeated
            // in click and closedCallBack, so all three read the same row.
            int selectRow = 0;
            if (entry.getSelectRows().length != 0) {
                selectRow = entry.getSelectRows()[0];
            }
            // The message shows a one-based row number, so index 0 reads as row 1. Cancelling here
            // keeps click from casting a null bill value.
            if (getModel().getValue(KEY_BILLTYPE, selectRow) == null) {
                getView().showTipNotification(String.format(ResManager.loadKDString("请先填写“追溯范围”第%s行“单据”",
                        "ManuStrategyConfigEditPlugin_1", "bd-sbd-formplugin", new Object[0]),selectRow + 1));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (KEY_FIELD.equals(key)) {
            EntryGrid entryGrid = this.getControl(KEY_ENTRYENTITY);
            int selectRow = 0;
            if (entryGrid.getSelectRows().length != 0) {
                selectRow = entryGrid.getSelectRows()[0];
            }
            // The bill value is a base-data object whose id is used as the entity key for the
            // metadata lookup. The null check in beforeClick guards this cast.
            String sourcebilltype = ((DynamicObject) getModel().getValue(KEY_BILLTYPE, selectRow)).getString("id");
            MainEntityType appBillMainType = MetadataServiceHelper.getDataEntityType(sourcebilltype);
            PropTreeBuildOption ops = new PropTreeBuildOption();
            // Builds a tree of the bill's properties with default build options. The picker
            // receives it serialized as JSON.
            TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(appBillMainType, ops);
            showSelectFieldForm(srcBillNode, KEY_FIELD,
                    ResManager.loadKDString("请选择字段", "SnParameteEditPlugein_2", "bd-sbd-formplugin", new Object[0]));
        }
    }

    /**
     * Opens bd_selectfield modally, with the tree serialized under the custom parameter treenodes.
     * The CloseCallBack carries fieldCtrlKey as its action id, and closedCallBack matches that id
     * to route the result. An empty caption leaves the form's own title.
     */
    private void showSelectFieldForm(TreeNode billNode, String fieldCtrlKey, String caption) {
        //创建动态表单
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bd_selectfield");
        String nodesJson = SerializationUtils.toJsonString(billNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, fieldCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (StringUtils.isNotEmpty(caption)) {
            showParameter.setCaption(caption);
        }
        //显示动态表单
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        String actionId = e.getActionId();
        IDataModel model = getModel();
        // A null return from the picker leaves the model untouched.
        if (returnData == null) {
            return;
        }
        if (KEY_FIELD.equals(actionId)) {
            EntryGrid entryGrid = this.getControl(KEY_ENTRYENTITY);
            int selectRow = 0;
            if (entryGrid.getSelectRows().length != 0) {
                selectRow = entryGrid.getSelectRows()[0];
            }
            // Removes every occurrence of billhead., so a returned "billhead.x" is stored as "x".
            String field = returnData.toString().replace("billhead.", "");
            String sourcebilltype = ((DynamicObject) getModel().getValue(KEY_BILLTYPE, selectRow)).getString("id");
            MainEntityType appBillMainType = MetadataServiceHelper.getDataEntityType(sourcebilltype);
            DataEntityPropertyCollection properties = appBillMainType.getProperties();

            // Resolves a dotted path whose first segment is not a header property. The path is
            // prefixed with the first entry whose row type has that segment, so "a.b", where a
            // belongs to entry E, becomes "E.a.b". Paths without a dot, or whose head is a header
            // property, stay unchanged.
            if (field.indexOf('.') != -1 && properties.get(field.substring(0, field.indexOf('.'))) == null) {
                for (IDataEntityProperty po : properties) {
                    if (po instanceof EntryProp) {
                        DynamicObjectType propertyType = ((EntryProp) po).getDynamicCollectionItemPropertyType();
                        DataEntityPropertyCollection entryProp = propertyType.getProperties();
                        if (entryProp.get(field.substring(0, field.indexOf('.'))) != null) {
                            field = po.getName() + "." + field;
                            break;
                        }
                    }
                }
            }
            EntryGrid subentry = this.getControl(KEY_SUBENTRYENTITY);
            // The result goes into the field column of the first selected sub-entry row.
            model.setValue(KEY_FIELD, field, (subentry.getSelectRows())[0]);
        }
    }

    /**
     * Stored paths refer to the previous bill's properties, so when the bill changes, every
     * sub-entry row the model counts has its field reset to an empty string.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        if (KEY_BILLTYPE.equals(propName)) {
            int entryRowCount = getModel().getEntryRowCount(KEY_SUBENTRYENTITY);
            for (int i = 0; i < entryRowCount; i++) {
                getModel().setValue(KEY_FIELD, "", i);
            }
        }
    }
}
