/*
 * Backs a form whose entry grid rows each pick a source object, a source field, a value object and
 * a value field for a configuration-code attribute. Clicking a field cell opens the modal
 * botp_selectfield tree picker, and closedCallBack writes the picked key and its caption back into
 * the selected row. For the pdm_productconfig source object, the tree is built so that
 * DynamicObject-typed fields are detached into separate subtrees. Each subtree is cached in the
 * page cache under its node id, and the value-field picker later reads the subtree stored under
 * the row's sourcefield. The page-cache flag showFieldFlag lets only one picker be open at a time.
 * Save and new-row operations are checked against attrtype, and status is kept in step with the
 * stored record.
 */
package kd.bd.sbd.formplugin.pdm;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.sbd.utils.pdm.configcode.BillSelectFieldHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Listens to the entry grid's cell clicks and to the sourceobject F7 lookup, besides the usual
 * form events.
 */
public class ConfigCodeAttrPlugin extends AbstractFormPlugin implements CellClickListener, BeforeF7SelectListener {

    /**
     * The grid listener drives the field pickers. The F7 listener lets beforeF7Select hide source
     * objects already used in other rows.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid grid = this.getControl("entryentity");
        grid.addCellClickListener(this);

        /**
         * 为源对象添加选择过滤
         * */
        BasedataEdit sourceObj = this.getView().getControl("sourceobject");
        sourceObj.addBeforeF7SelectListener(this);
    }

    /**
     * Runs after the model is bound, so rows loaded with a stored field key but no caption get
     * their caption filled in.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 字段有值而描述为空时补全描述
        setDefaultShowData();
    }

    /**
     * 默认展示已选字段的描述
     */
    private void setDefaultShowData() {
        IDataModel model = this.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        if (entryEntity == null || entryEntity.isEmpty()) {
            return;
        }
        // Each row is handled on its own. A caption is written only when the key is present and
        // the caption is empty, so captions already stored are left as they are.
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject rowData = entryEntity.get(i);
            // 来源字段描述获取
            String sourceFieldShow = rowData.getString("sourcefieldshow");
            String sourceField = rowData.getString("sourcefield");
            if (StringUtils.isNotEmpty(sourceField) && StringUtils.isEmpty(sourceFieldShow)) {
                String sourceFieldName = getFieldCaption("sourceobject", sourceField, i);
                model.setValue("sourcefieldshow", sourceFieldName, i);
            }
            // 取值字段描述获取
            String vFieldShow = rowData.getString("valuefieldshow");
            String vField = rowData.getString("valuefield");
            if (StringUtils.isNotEmpty(vField) && StringUtils.isEmpty(vFieldShow)) {
                // getFieldCaption falls back to the row's sourceobject when valueobject is empty,
                // so a value caption can still be built for such rows.
                String vFieldName = getFieldCaption("valueobject", vField, i);
                model.setValue("valuefieldshow", vFieldName, i);
            }
        }

    }

    /**
     * Pickers open only while the header status is "A", which afterDoOperation sets on modify;
     * after a successful save the status becomes "C" and clicks do nothing.
     */
    @Override
    public void cellClick(CellClickEvent evt) {
        IDataModel model = this.getModel();
        String sourceFldKey = evt.getFieldKey();
        int rowIndex = evt.getRow();
        String status = "";

        Object statusObj = model.getValue("status");
        if(StringUtils.isNotBlank(statusObj)){
            status = String.valueOf(statusObj);
        }
        // A value-field click needs a source object on the row. A BillFormModel object gets the
        // full bill tree, while pdm_productconfig gets the cached subtree for the row's
        // sourcefield. If an object matches both checks, only the first picker opens, because
        // getShowCacheData then blocks the second.
        if ("valuefield".equals(sourceFldKey)&&"A".equals(status)) {
            // 校验并赋值源对象
            EntryGrid eg = this.getControl("entryentity");
            DynamicObject dynamicObject = (DynamicObject) model.getValue("sourceobject", rowIndex);
            if (dynamicObject == null) {
                // 取消选择并且提示
                int seq = rowIndex + 1;
                String cancelMessage = String.format(ResManager.loadKDString("取值来源第“%s”行请先选择来源对象。", "ConfigCodeAttrPlugin_3", "bd-sbd-formplugin", new Object[0]), seq);
                this.getView().showTipNotification(cancelMessage);
                // Selecting the row matters even on this early return: closedCallBack uses the
                // first selected row to decide which row receives the picked value.
                eg.selectRows(rowIndex, false);
                return;
            }
            //当前元数据标识
            String type = dynamicObject.getString("modeltype");
            if ("BillFormModel".equals(type)) {
                // 单据元数据接口获取
                dealBillWind(dynamicObject);
            }
            //生产配置
            String number = dynamicObject.getString("number");
            if ("pdm_productconfig".equals(number)) {
                String sourcefield = model.getValue("sourcefield", rowIndex)!=null?model.getValue("sourcefield", rowIndex).toString():"";
                // The cache key is the row's sourcefield value itself, matching the node ids under
                // which buildDynamicRefTrees stores subtrees. An empty sourcefield gives the key
                // "" and no tree, and no rebuild is tried.
                String cacheTreeJson = this.getPageCache().get(sourcefield);
                if(StringUtils.isNotBlank(cacheTreeJson)){
                    TreeNode treeNode = SerializationUtils.fromJsonString(cacheTreeJson, TreeNode.class);
                    this.showSelectFieldForm(treeNode);
                } else {
                    // 缓存加载数据为空时
                    if(StringUtils.isNotEmpty(sourcefield)) {
                        // 重新加载并构建树节点
                        rebuildCacheAndReadCache(rowIndex);
                    }
                }
            }
            // Marks the clicked row as selected so the picker's result is written back to this
            // row.
            eg.selectRows(rowIndex, false);
        } else if ("sourcefield".equals(sourceFldKey)&&"A".equals(status)) {
            // 获取来源对象
            Object sourceObj = this.getModel().getValue("sourceobject", rowIndex);
            // The source-field picker is opened only for pdm_productconfig; for BillFormModel
            // objects propertyChanged disables the sourcefield cell.
            if (sourceObj instanceof DynamicObject) {
                String number = ((DynamicObject) sourceObj).getString("number");
                //生产配置
                if (StringUtils.equals("pdm_productconfig", number)) {
                    dealSourceField(model, rowIndex);
                }
            }
            return;
        }
    }

    /**
     * Used when the page cache has no subtree for the row, for example when the cache has not yet
     * been filled. getSourceSrcBillNode is called only for its side effect of refilling the cache,
     * and its return value is dropped. If the row's sourcefield still has no entry afterwards, no
     * picker opens.
     */
    private void rebuildCacheAndReadCache(int rowIndex) {
        // 获取来源对象
        Object sourceObj = this.getModel().getValue("sourceobject", rowIndex);
        if (sourceObj instanceof DynamicObject) {
            // 构建树节点时写入页面缓存
            getSourceSrcBillNode((DynamicObject) sourceObj);
            IDataModel model = this.getModel();
            String sourcefield = model.getValue("sourcefield", rowIndex)!=null?model.getValue("sourcefield", rowIndex).toString():"";
            String cacheTreeJson = this.getPageCache().get(sourcefield);
            if(StringUtils.isNotBlank(cacheTreeJson)){
                TreeNode treeNode = SerializationUtils.fromJsonString(cacheTreeJson, TreeNode.class);
                this.showSelectFieldForm(treeNode);
            }

        }
    }

    /**
     * Same guard as the value-field path: with no source object, a tip naming the 1-based row is
     * shown (row index 2 gives "3") and no picker opens.
     */
    private void dealSourceField(IDataModel model, int rowIndex) {
        EntryGrid eg = this.getControl("entryentity");
        DynamicObject dynamicObject = (DynamicObject) model.getValue("sourceobject", rowIndex);
        if (dynamicObject == null) {
            // 取消选择并且提示
            int seq = rowIndex + 1;
            String cancelMessage = String.format(ResManager.loadKDString("取值来源第“%s”行请先选择来源对象。", "ConfigCodeAttrPlugin_3", "bd-sbd-formplugin", new Object[0]), seq);
            this.getView().showTipNotification(cancelMessage);
            eg.selectRows(rowIndex, false);
            return;
        }
        dealSourceFieldWind(dynamicObject);
        eg.selectRows(rowIndex, false);
    }

    /**
     * Both pickers share this one gate. closedCallBack sets the flag back to "0" on every close,
     * including a cancelled one, so the next click can open a picker again.
     */
    private boolean getShowCacheData() {
        String showFieldFlag = this.getPageCache().get("showFieldFlag");
        // 防止重复打开弹框：页面缓存标记为空或为0时置为1并打开弹框，为1时不再打开
        if(StringUtils.isBlank(showFieldFlag) || StringUtils.equals("0",showFieldFlag)) {
            this.getPageCache().put("showFieldFlag", "1");
            return true;
        }
        return false;
    }

    /**
     * The tree shown here comes from buildTreeNode. DynamicObject fields therefore appear as
     * leaves, because their children were moved into cached subtrees. Building it also refreshes
     * those subtrees in the page cache.
     */
    private void dealSourceFieldWind(DynamicObject dynamicObject) {
            // 单据元数据接口获取
        TreeNode srcBillNode = getSourceSrcBillNode(dynamicObject);
            this.showSourceFieldForm(srcBillNode);
    }

    /**
     * The tree goes to the picker as JSON in the custom parameter "treenodes". The action id
     * "sourcefield" routes the result to the branch of closedCallBack that fills sourcefield and
     * sourcefieldshow.
     */
    private void showSourceFieldForm(TreeNode srcBillNode) {
        boolean showFieldFlag = getShowCacheData();
        if(!showFieldFlag) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, "sourcefield"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    private void dealConfigWind(int seq) {
        // 配置中心暂不实现;
    }

    /**
     * Bill objects use the plain tree from getSrcBillNode: nothing is detached or cached.
     */
    private void dealBillWind(DynamicObject dynamicObject) {
        // 单据元数据接口获取
        TreeNode srcBillNode = getSrcBillNode(dynamicObject);
            this.showSelectFieldForm(srcBillNode);
    }

    /**
     * The action id "bd_configcodeattr" routes the result to the branch of closedCallBack that
     * fills valuefield and valuefieldshow.
     */
    private void showSelectFieldForm(TreeNode srcBillNode) {
        boolean showFieldFlag = getShowCacheData();
        if(!showFieldFlag) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, "bd_configcodeattr"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * Loads the metadata of the entity whose number is on the object. The tree is built with the
     * property matched to attrtype as the target and with the primary key field included.
     */
    private TreeNode getSrcBillNode(DynamicObject dynamicObject) {
        IDataModel model = this.getModel();
        String attrType = String.valueOf(model.getValue("attrtype"));
        IDataEntityProperty targetProperty = getMatchedProperty(attrType);
        String name = dynamicObject.getString("number");
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(name);
        BillTreeBuildParameter parameter = new BillTreeBuildParameter(dataEntityType, null, targetProperty);
        // 包含主键字段
        parameter.setIncludePKField(Boolean.TRUE);
        TreeNode srcBillNode = EntityParseHelper.buildBillTreeNodes(parameter);
        return srcBillNode;
    }

    /**
     * Maps attrtype "A" to TextProp, "B" to DateTimeProp and "C" to EntryProp. Any other value,
     * including "null" from String.valueOf on an empty attrtype, gives null.
     */
    private IDataEntityProperty getMatchedProperty(String attrType) {
        IDataEntityProperty property = null;
        if ("A".equals(attrType)) {
            property = new TextProp();
        }
        if ("B".equals(attrType)) {
            property = new DateTimeProp();
        }
        if ("C".equals(attrType)) {
            property = new EntryProp();
        }
        return property;
    }

    /**
     * 源头来源对象获取
     * @param dynamicObject
     * @return
     */
    private TreeNode getSourceSrcBillNode(DynamicObject dynamicObject) {
        IDataModel model = this.getModel();
        String name = dynamicObject.getString("number");
        String attrType = String.valueOf(model.getValue("attrtype"));
        IDataEntityProperty targetProperty = getMatchedProperty(attrType);
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(name);
        BillTreeBuildParameter parameter = new BillTreeBuildParameter(dataEntityType, null, targetProperty);
        // 包含主键字段
        parameter.setIncludePKField(Boolean.TRUE);
        TreeNode srcBillNode = buildTreeNode(parameter);
        return srcBillNode;
    }

    /**
     * 过滤源单字段
     *
     * @param parameter
     * @return
     */
    private TreeNode buildTreeNode(BillTreeBuildParameter parameter) {
        MainEntityType mainType = parameter.getMainType();
        // 获取dynamicObject字段
        Set dynamicObjectFields = getDynamicObjectField(mainType);
        TreeNode srcBillNode = EntityParseHelper.buildBillTreeNodes(parameter);
        Map<TreeNode, List<TreeNode>> childTrees = new HashMap<>(32);
        // 扫描加工树形节点
        scanTreeNode(dynamicObjectFields, childTrees, srcBillNode);
        // 构建动态引用关系节点
        buildDynamicRefTrees(childTrees);
        return srcBillNode;
    }

    /**
     * 构建动态引用关系节点树
     *
     * @param topTreeMap
     */
    private void buildDynamicRefTrees(Map<TreeNode, List<TreeNode>> topTreeMap) {
        // Entries whose detached child list is null or empty are skipped. Such a field gets no
        // cache entry, so a value-field click on a row pointing at it opens nothing.
        for (Map.Entry<TreeNode, List<TreeNode>> entry : topTreeMap.entrySet()) {
            TreeNode pNode = entry.getKey();
            List<TreeNode> childrenNodes = entry.getValue();
            String pNodeID = pNode.getId();
            if (childrenNodes == null || childrenNodes.isEmpty())
                continue;
            // The children are attached before the ids are rewritten, and the JSON is taken last.
            // The cached tree therefore holds the shortened ids.
            pNode.addChildren(childrenNodes);
            // 递归去掉子节点id中顶层父节点id前缀
            recursionNodeID(pNodeID, childrenNodes);
            // 按父节点id缓存到页面缓存
            String cacheTreeJson = SerializationUtils.toJsonString(pNode);
            this.getPageCache().put(pNodeID, cacheTreeJson);
        }
    }

    /**
     * Removes everything up to and including the first "topNodeID." in each id, at every depth,
     * always using the same top id. Example: with top "material", the id "material.unit.name"
     * becomes "unit.name". Ids that lack the prefix are left unchanged.
     */
    private void recursionNodeID(String topNodeID, List<TreeNode> treeNodes) {
        StringBuilder nodeIdBuild = new StringBuilder();
        for (TreeNode node : treeNodes) {
            String nodeId = node.getId();
            // The builder is reused for each node, so it is emptied before the prefix is appended.
            nodeIdBuild.setLength(0);
            nodeIdBuild.append(topNodeID).append(".");
            if (nodeId.contains(nodeIdBuild.toString())) {
                String[] split = nodeId.split(nodeIdBuild.toString(), 2);
                if (split.length > 1) {
                    node.setId(split[1]);
                }
            }
            List<TreeNode> childrens = node.getChildren();
            if (childrens != null) {
                recursionNodeID(topNodeID, childrens);
            }
        }

    }

    /**
     * A node matches when the part of its id before the first dot is a DynamicObject field key;
     * "material.name" matches "material". Descent stops at a match, so only the first matching
     * node on each path is detached. A blank id, such as the root's, never matches, and the scan
     * goes on into its children.
     */
    private void scanTreeNode(Set dynamicObjectFields, Map<TreeNode, List<TreeNode>> childTrees, TreeNode billNode) {
        String billNodeId = billNode.getId();
        List<TreeNode> childrens = billNode.getChildren();
        if (StringUtils.isNotBlank(billNodeId) && dynamicObjectFields.contains(billNodeId.split("\\.")[0])) {
            // dynamicobject字段的子级拆出为单独的节点，原节点清空子级
            TreeNode pNode = new TreeNode("", billNodeId, billNode.getText());
            pNode.setIsOpened(true);
            childTrees.put(pNode, childrens);
            billNode.setChildren(null);
        } else if (childrens != null) {
            for (TreeNode node : childrens) {
                scanTreeNode(dynamicObjectFields, childTrees, node);
            }
        }
    }

    /**
     * Returns false as soon as a direct child of treeNode has the same id as node. Only one level
     * is compared.
     */
    private boolean notIncludeNode(TreeNode treeNode, TreeNode node) {
        for (TreeNode nodeD : treeNode.getChildren()) {
            if (StringUtils.equals(nodeD.getId(), node.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取 DynamicObject 类型的字段
     *
     * @param mainType
     * @return
     */
    private Set getDynamicObjectField(MainEntityType mainType) {
        HashSet<String> dynamicFields = new HashSet<>();
        for (Map.Entry<String, IDataEntityProperty> entry : mainType.getAllFields().entrySet()) {
            String propKey = entry.getKey();
            IDataEntityProperty entityProp = entry.getValue();
            Class<?> propertyType = entityProp.getPropertyType();
            if (propertyType != null && propertyType.getName().contains("dataentity.entity.DynamicObject")) {
                dynamicFields.add(propKey);
            }
        }
        return dynamicFields;
    }

    /**
     * Required by CellClickListener; double clicks do nothing here.
     */
    @Override
    public void cellDoubleClick(CellClickEvent event) {

    }


    /**
     * 值域名称SOURCEFIELDSHOW
     * 值SOURCEFIELD
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String action = evt.getActionId();
        Object returnData = evt.getReturnData();
        // 获取当前选中行
        int index = getCurrentSelectRow();
        this.getPageCache().put("showFieldFlag", "0");
        if (null == returnData || index < 0) {
            return;
        }
        // The caption is set before the key. In the source-field branch this order matters:
        // setting sourcefield fires propertyChanged, and setValueFieldData copies the current
        // sourcefieldshow into valuefieldshow. Setting the key first would copy the old caption.
        if ("bd_configcodeattr".equals(action)) {
            String valueFieldName = getFieldCaption("valueobject", returnData.toString(), index);
            this.getModel().setValue("valuefieldshow", valueFieldName, index);
            this.getModel().setValue("valuefield", returnData, index);
        } else if ("sourcefield".equals(action)) {
            //来源对象
            String sourceFieldName = getFieldCaption("sourceobject", returnData.toString(), index);
            this.getModel().setValue("sourcefieldshow", sourceFieldName, index);
            this.getModel().setValue("sourcefield", returnData, index);
        } else {
            return;
        }

    }

    /**
     * Returns "" when neither the requested object nor its fallback is set. The entity is looked
     * up using the object's primary key value as its number, which matches propertyChanged storing
     * a base entity id into valueobject. With a pdm_productconfig source, only source-field
     * captions get the head-name prefix; with any other source, both kinds do.
     */
    private String getFieldCaption(String fieldObject, String returnData, int index) {
        // 值来源对象无值时和来源对象一致
        Object fieldObj = getFieldObjectValue(fieldObject, index);
        if (fieldObj == null) return "";

        Object sourceObj = this.getModel().getValue("sourceobject", index);
        boolean showHeadName;
        // 来源对象为生产配置时：取值来源对象不加名称前缀，源头对象加名称前缀
        if (sourceObj != null && StringUtils.equals("pdm_productconfig", ((DynamicObject) sourceObj).getString("number"))) {
            showHeadName = StringUtils.equals("sourceobject", fieldObject);
        } else {
            showHeadName = true;
        }
        DynamicObject entity = (DynamicObject) fieldObj;
        // 主对象的值
        Object billentityPkValue = entity.getPkValue();
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(billentityPkValue.toString());
        String fieldName = BillSelectFieldHelper.buildPropFullCaption(dataEntityType, returnData, showHeadName);
        return fieldName;
    }

    /**
     * The fallback to sourceobject applies only to valueobject; a missing sourceobject stays null.
     */
    private Object getFieldObjectValue(String fieldObject, int index) {
        Object fieldObj = this.getModel().getValue(fieldObject, index);
        // 取值来源对象为空时取来源对象
        if(StringUtils.equals("valueobject", fieldObject)&&fieldObj==null){
            fieldObj = this.getModel().getValue("sourceobject", index);
        }
        return fieldObj;
    }

    /**
     * Returns the first selected row, or -1 when none is selected, which makes closedCallBack
     * ignore the result.
     */
    private int getCurrentSelectRow() {
        EntryGrid eg = this.getControl("entryentity");
        int[] arr = eg.getSelectRows();
        int index = -1;
        if (arr != null && arr.length > 0) {
            index = arr[0];
        }
        return index;
    }

    /**
     * 操作前
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        //操作对象
        AbstractOperate obj = (AbstractOperate) args.getSource();
        String key = obj.getOperateKey();
        if ("save".equals(key)) {
            String attrtype = String.valueOf(getModel().getValue("attrtype"));
            Set<String> arrStr = new HashSet<>();
            arrStr.add("A");
            arrStr.add("B");
            arrStr.add("C");
            //获取分录的数据的数量
            int count = getModel().getEntryRowCount("entryentity");
            if (arrStr.contains(attrtype) && count == 0) {
                //提示
                getView().showTipNotification(ResManager.loadKDString("属性类型为文本/日期/行号，取值来源分录必须有分录行。", "ConfigCodeAttrPlugin_1", "bd-sbd-formplugin", new Object[0]));
                //给取消操作设置值
                args.setCancel(true);
            }
        }
        if ("newentry".equals(key)) {
            String attrtype = String.valueOf(this.getModel().getValue("attrtype"));
            if ("D".equals(attrtype) || "E".equals(attrtype)) {
                //提示
                getView().showTipNotification(ResManager.loadKDString("属性类型为常量/流水号，无法新增行。", "ConfigCodeAttrPlugin_5", "bd-sbd-formplugin", new Object[0]));
                //给取消操作设置值
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * 操作后
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        //获取操作标识
        String key = afterDoOperationEventArgs.getOperateKey();
        if ("save".equals(key) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            //保存后状态变为已使用
            getModel().setValue("status", "C");
            //数据库中的状态和单据体的状态同步
            String number = getModel().getValue("number").toString();
            QFilter filter = new QFilter("number", "=", number);
            QFilter[] arr = {filter};
            DynamicObject obj = BusinessDataServiceHelper.loadSingle(
                    "bd_configcodeattr",
                    "number,status",
                    arr);
            obj.set("status", "C");
            SaveServiceHelper.save(new DynamicObject[]{obj});

        }
        if ("modify".equals(key)) {
            //点击编辑后改为未使用状态
            getModel().setValue("status", "A");
        }
        // 当前状态变更为非待保存
        getModel().getDataEntity().getDataEntityState().setBizChanged(getModel().getDataEntityType().getProperty("status").getOrdinal(), false);
    }


    /**
     * Only the first entry of the change set is used. Changing attrtype to D or E empties the grid
     * and stops here. A, B and C keep their rows.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        String proName = event.getProperty().getName();
        ChangeData[] changeDatas = event.getChangeSet();
        if(changeDatas == null || changeDatas.length == 0){
            return;
        }
        ChangeData changeData = changeDatas[0];
        Object newobj = changeData.getNewValue();
        // 改变属性类型
        if ("attrtype".equals(proName)) {
            String attrType = String.valueOf(newobj);
            // 清空分录并刷新
            if ("D".equals(attrType) || "E".equals(attrType)) {
                this.getModel().deleteEntryData("entryentity");
                this.getView().updateView("entryentity");
                return;
            }
        }
        int rowIndex = changeData.getRowIndex();
        // 清除当前行值
        if ("sourceobject".equals(proName)) {
            if (null == newobj) {
                // 来源对象清空时清除当前行值
                clearCurrentRowEntryData(rowIndex);
                return;
            }
            // 1.改变来源对象字段锁定解锁
            String number = ((DynamicObject) newobj).getString("number");
            // 生产配置时解锁字段
            if("pdm_productconfig".equals(number)){
                // pdm_productconfig rows let the user pick the source field and value object
                // themselves, so the cells are enabled and the copied value object is cleared.
                this.getView().setEnable(true, rowIndex, new String[]{"sourcefield"});
                this.getView().setEnable(true, rowIndex, new String[]{"sourcefieldshow"});
                this.getView().setEnable(true, rowIndex, new String[]{"valueobject"});
                // 如果是生产配置则源头来源对象则取值来源对象清空
                this.getModel().setValue("valueobject", null, rowIndex);
                this.getView().updateView("entryentity");
            }
            String type = ((DynamicObject) newobj).getString("modeltype");
            // For a bill object, the value object is the source object itself. The dependent cells
            // are locked and any earlier picks are cleared, so the user picks only the value
            // field.
            if ("BillFormModel".equals(type)) {
                this.getView().setEnable(false, rowIndex, new String[]{"sourcefield"});
                this.getView().setEnable(false, rowIndex, new String[]{"sourcefieldshow"});
                this.getView().setEnable(false, rowIndex, new String[]{"valueobject"});
                // 取值来源对象与来源对象一致
                this.getModel().setValue("valueobject", newobj, rowIndex);
                // 其他字段清空
                this.getModel().setValue("sourcefield", null, rowIndex);
                this.getModel().setValue("sourcefieldshow", null, rowIndex);
                this.getModel().setValue("valuefield", null, rowIndex);
                this.getModel().setValue("valuefieldshow", null, rowIndex);
                this.getView().updateView("entryentity");
            }
        }
        // 改变来源字段，清空或重设取值对象和取值字段
        if ("sourcefield".equals(proName)) {
            DynamicObject object = (DynamicObject) this.getModel().getValue("sourceobject", rowIndex);
            String number = object.getString("number");
            // With the source field removed, the value field and its caption are cleared. The
            // value object is cleared only for pdm_productconfig, because for bill objects it
            // mirrors the source object. The writes are wrapped in beginInit/endInit, as in the
            // other row helpers.
            if (null == newobj) {
                this.getModel().beginInit();
                this.getModel().setValue("valuefield", null, rowIndex);
                this.getModel().setValue("valuefieldshow", null, rowIndex);
                if (null != object && "pdm_productconfig".equals(number)) {
                    this.getModel().setValue("valueobject", null, rowIndex);
                }
                this.getModel().endInit();
            } else {
                String strName = newobj.toString();
                // The field is looked up by its key in the source entity's metadata. A basedata
                // field makes its base entity the row's value object, and the user then picks the
                // value field from that entity.
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(number);
                //名称
                Map<String, IDataEntityProperty> map = entityType.getAllFields();
                // 基础资料字段：取值来源对象设为其基础资料，取值字段清空
                if (map.get(strName) instanceof BasedataProp) {
                    BasedataProp prop = (BasedataProp) map.get(strName);
                    String propName = prop.getBaseEntityId();
                    this.getModel().setValue("valueobject", propName, rowIndex);
                    this.getModel().setValue("valuefield", null, rowIndex);
                    this.getModel().setValue("valuefieldshow", null, rowIndex);
                } else {
                    // A non-basedata field must match attrtype: "A" needs TextProp, "B"
                    // DateTimeProp and "C" EntryProp. It then serves directly as the value field.
                    // Example: with attrtype "B", a text field on row index 0 shows the mismatch
                    // tip for row 1 and the row is reset.
                    String attrType = String.valueOf(this.getModel().getValue("attrtype"));
                    // 字段类型与属性类型匹配时赋值取值字段
                    if (("A".equals(attrType) && map.get(strName) instanceof TextProp)
                            || ("B".equals(attrType) && map.get(strName) instanceof DateTimeProp)
                            || ("C".equals(attrType) && map.get(strName) instanceof EntryProp)) {
                        setValueFieldData(strName, rowIndex);
                        return;
                    }
                    String cancelMessage = String.format(ResManager.loadKDString("第“%s”行来源字段类型与属性类型不匹配，重新选择。", "ConfigCodeAttrPlugin_6", "bd-sbd-formplugin", new Object[0]), (rowIndex + 1));
                    this.getView().showTipNotification(cancelMessage);
                    resetCurrentRowData(rowIndex);
                }
            }
        }
    }

    /**
     * Clears all five dependent cells in init mode, then refreshes just that grid row so the
     * cleared values show at once.
     */
    private void resetCurrentRowData(int rowIndex) {
        this.getModel().beginInit();
        this.getModel().setValue("sourcefield", null, rowIndex);
        this.getModel().setValue("sourcefieldshow", null, rowIndex);
        this.getModel().setValue("valueobject", null, rowIndex);
        this.getModel().setValue("valuefield", null, rowIndex);
        this.getModel().setValue("valuefieldshow", null, rowIndex);
        this.getModel().endInit();
        this.getView().updateView("entryentity", rowIndex);
    }

    /**
     * The source caption is read before the writes so it can be copied as the value caption.
     * Clearing valueobject makes getFieldCaption fall back to the source object for this row.
     */
    private void setValueFieldData(String strName, int rowIndex) {
        Object showSourceField = this.getModel().getValue("sourcefieldshow", rowIndex);
        this.getModel().beginInit();
        this.getModel().setValue("valuefield", strName, rowIndex);
        this.getModel().setValue("valuefieldshow", showSourceField, rowIndex);
        //清空对象
        this.getModel().setValue("valueobject", null, rowIndex);
        this.getModel().endInit();
        this.getView().updateView("valuefieldshow", rowIndex);
        this.getView().updateView("valuefield", rowIndex);
        this.getView().updateView("valueobject", rowIndex);
    }

    /**
     * Same clearing as resetCurrentRowData, but without refreshing the view.
     */
    private void clearCurrentRowEntryData(int rowIndex) {
        this.getModel().beginInit();
        this.getModel().setValue("sourcefield", null, rowIndex);
        this.getModel().setValue("sourcefieldshow", null, rowIndex);
        this.getModel().setValue("valueobject", null, rowIndex);
        this.getModel().setValue("valuefield", null, rowIndex);
        this.getModel().setValue("valuefieldshow", null, rowIndex);
        this.getModel().endInit();
    }


    /**
     * 过滤来源对象
     *
     * @param event
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String pName = event.getProperty().getName();
        if ("sourceobject".equals(pName)) {
            List<Object> ids = new ArrayList<>();
            ids = getIds(ids);
            QFilter listFilter = new QFilter("id", "not in", ids);
            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(listFilter);
        }
    }

    /**
     * Appends to the list passed in and returns that same list. Rows with no source object add
     * nothing.
     */
    private List<Object> getIds(List<Object> ids) {
        DynamicObjectCollection dataCol = this.getModel().getEntryEntity("entryentity");
        for (DynamicObject obj : dataCol) {
            if (!ObjectUtils.isEmpty(obj.getDynamicObject("sourceobject"))) {
                Object id = obj.getDynamicObject("sourceobject").getPkValue();
                ids.add(id);
            }
        }
        return ids;
    }
}
