/*
 * Shows a tree of fields passed in as JSON under the "treenodes" custom parameter and returns the
 * chosen node ids to the calling form. The page cache entry "nodeids" holds the selection. In
 * single mode a node click stores one id. In multi mode each check change stores the checked ids
 * joined by commas, and a preset list from the "nodeids" custom parameter seeds it. OK, or a
 * double-click in single mode, rebuilds each id with its parent prefix through buildCurTreeNodeId
 * and buildReallyTreeNodeId, returns it and closes the form. Nodes with children are refused.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 选择业务单据字段
 */
public class SelectFieldList extends AbstractFormPlugin implements TreeNodeClickListener, TreeNodeCheckListener {


	/**
	 * 业务单据字段选择表单标识
	 */
	public static final String FormId_SelectField = "bd_selectfield";

	
	
	
	/**
	 * 自定义参数：多级树形结构数据JSon字符串
	 */
	public static final String CustParamKey_TreeNodes = "treenodes";
	
	
	/**
	 * 多选标志
	 */
	public static final String CustParamKey_IsMulti= "ismulti";
	
	
	
	/**
	 * 自定义参数：被选择了的树形结构节点的id，多个id以逗号分隔
	 */
	public static final String CustParamKey_SelectedNodeIds= "nodeids";
	
	/**
	 * 页面缓存key，被选择了的树形结构节点的id
	 */
	private static final String CacheKey_SelectedNodeIds= "nodeids";
	
	
	/**
	 * 按钮key:确定
	 */
	public final static String Key_btnOK = "btnok";
	/**
	 * 按钮key:取消
	 */
	public final static String Key_btnCancel = "btncancel";
	/**
	 * 控件keyTreeView控件的key,
	 */
	public final static String Key_TreeView = "tv_fields";

	@Override
	public void initialize() {
		super.initialize();

		// 表单上的按钮，加上点击事件
		this.addClickListeners(new String[] { Key_btnOK, Key_btnCancel });

		// Click and check listeners are bound here so treeNodeClick, treeNodeDoubleClick and
		// treeNodeCheck receive the tree's events.
		TreeView tv = this.getView().getControl(Key_TreeView);
		tv.addTreeNodeClickListener(this);
		tv.addTreeNodeCheckListener(this);

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		String json =
				this.getView().getFormShowParameter().getCustomParam(CustParamKey_TreeNodes);
		// Without the JSON the tree gets only a placeholder root with id "0".
		if (StringUtils.isNotBlank(json)) {
			fillTreeNodes(json);
		}
		else {
			addTreeRootNode();
		}

	}

	/**
	 * 点击按钮事件。
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);

		Control ctlSource = (Control) evt.getSource();
		if (Key_btnOK.equalsIgnoreCase(ctlSource.getKey())) {
			String currNodeId = getPageCache().get(CacheKey_SelectedNodeIds);
			TreeNode tn = getTreeNode();
			TreeNode cur = tn.getTreeNode(currNodeId, 10);
			// A node with children is a group rather than a field, so OK is refused until a leaf
			// is selected.
			if (cur != null && cur.getChildren() != null && cur.getChildren().size() > 0) {
				throw new KDBizException(ResManager.loadKDString("请选择明细节点。", "SelectFieldList_0",
						"bd-sbd-formplugin"));
			}
			else {

				if (StringUtils.isNotBlank(currNodeId) && isMultiSelected()) {
					List<String> ids = new ArrayList<>();
					for (String id : StringUtils.split(currNodeId, ",")) {
						// Each checked id gets its parent prefix: id "b" under parent "a" stays
						// "b" in buildCurTreeNodeId and becomes "a.b" in buildReallyTreeNodeId;
						// the results are joined with commas.
						ids.add(buildReallyTreeNodeId(buildCurTreeNodeId(id, tn), tn));
					}
					this.getView().returnDataToParent(StringUtils.join(ids.toArray(), ","));
				}
				else if (StringUtils.isNotBlank(currNodeId)) {
					// In single mode the cached id already went through buildCurTreeNodeId in
					// treeNodeClick, so only the second step is left.
					currNodeId = buildReallyTreeNodeId(currNodeId, tn);
					this.getView().returnDataToParent(currNodeId);
				}
				else {
					// With no selection the parent still receives a value, the empty string.
					this.getView().returnDataToParent("");
				}

				this.getView().close();
			}
		}
		else if (Key_btnCancel.equalsIgnoreCase(ctlSource.getKey())) {
			this.getView().close();
		}

	}

	/**
	 * 树节点单击事件处理，目的是保存当前节点的Id（cache），供后续使用。
	 */
	public void treeNodeClick(TreeNodeEvent e) {
		// In multi mode the selection comes from treeNodeCheck, so plain clicks are ignored.
		if (isMultiSelected()) {
			return;
		}
		String currNodeId = (String) e.getNodeId();
		// The root "0" is not a field; clicking it stores an empty selection.
		if ("0".equals(currNodeId)) {
			currNodeId = "";
		}
		TreeNode tn = getTreeNode();
		currNodeId = buildCurTreeNodeId(currNodeId, tn);
		
		getPageCache().put(CacheKey_SelectedNodeIds, currNodeId);

	}
	
	/**
	 * 树节点双击事件处理，目的是将双击节点的Number(Id)返回给调用者。
	 */
	public void treeNodeDoubleClick(TreeNodeEvent e) {
		if (isMultiSelected()) {
			return;
		}
		String currNodeId = (String) e.getNodeId();
		if ("0".equals(currNodeId)) {
			currNodeId = "";
		}
		// Double-clicking the root or a node without an id does nothing.
		if(StringUtils.isBlank(currNodeId)) {
			return;
		}

		
		TreeNode tn = getTreeNode();
		TreeNode cur = tn.getTreeNode(currNodeId,10);
		if (cur != null && cur.getChildren() != null && cur.getChildren().size() > 0) {
			throw new KDBizException(ResManager.loadKDString("请选择明细节点。", "SelectFieldList_0",
					"bd-sbd-formplugin"));
		}
		else {
			currNodeId = buildCurTreeNodeId(currNodeId, tn);
			
			currNodeId = buildReallyTreeNodeId(currNodeId,tn);

			this.getView().returnDataToParent(currNodeId);
			this.getView().close();
		}
	}
	
	@Override
	public void treeNodeCheck(TreeNodeCheckEvent e) {
		String cacheNodeIds = "";
		TreeView treeView = (TreeView) e.getSource();
		List<String> checkedNodeIds =  treeView.getTreeState().getCheckedNodeIds();
		if(checkedNodeIds != null){
			// The root "0" is dropped so that checking it does not add a non-field id to the
			// result.
			checkedNodeIds.remove("0");	
			cacheNodeIds = StringUtils.join(checkedNodeIds.toArray(), ",");
		}
		getPageCache().put(CacheKey_SelectedNodeIds, cacheNodeIds);
		
	}
	
	/**
	 * 构造当前被选节点的完整Id，以'.'点号分隔，当编号的层级较高时不是很友好。
	 * 
	 * @param currNodeId 当前选中节点的id
	 * @param tn 所有的树形节点
	 * @return 完整TreeNodeId  1.1.1  1.2.1  1.1.2
	 */
	private String buildCurTreeNodeId(String currNodeId, TreeNode tn) {
		// Only ids with a dot at position one or later are extended. For "a.b" the node "a" is
		// looked up and its parent id is put in front, giving "p.a.b" when that parent is "p". An
		// id without a dot is returned as is.
		int endIndex = currNodeId.indexOf('.');
		if (endIndex > 0) {
			String nodeKey = currNodeId.substring(0, endIndex);
			String parentNodeId = tn.getTreeNode(nodeKey, 10).getParentid();
			currNodeId = parentNodeId + '.' + currNodeId;
		}
		return currNodeId;
	}
	
	
	/**
	 * 构造当前被选节点的完整Id，以'.'点号分隔，当编号的层级较高时不是很友好。
	 * 
	 * @param currNodeId 当前选中节点的id
	 * @param tn 所有的树形节点
	 * @return 完整TreeNodeId  1.1.1  1.2.1  1.1.2
	 */
	private String buildReallyTreeNodeId(String currNodeId, TreeNode tn) {
		int endIndex = currNodeId.indexOf('.');
		// The reverse case: an id without a dot gets its own node's parent id in front, so "b"
		// under "a" becomes "a.b"; dotted ids are returned as is.
		if (endIndex < 0) {
			String parentNodeId = tn.getTreeNode(currNodeId, 10).getParentid();
			currNodeId = parentNodeId + '.' + currNodeId;
		}
		return currNodeId;
	}

	/**
	 * 得到整个树形结构
	 */
	private TreeNode getTreeNode() {
		// Without the "treenodes" custom parameter the tree is only the root "0" of addTreeRootNode.
		String json = this.getView().getFormShowParameter().getCustomParam(CustParamKey_TreeNodes);
		// The tree is parsed again from the custom parameter on every call, so lookups use the
		// tree as passed in rather than the control's state.
		return StringUtils.isBlank(json) ? new TreeNode("", "0", "") : SerializationUtils.fromJsonString(json, TreeNode.class);
	}

	/**
	 * 为树控件添加根节点和所有的孩子节点。
	 * 
	 * @param strJson 自定义参数中的树形结构JSon数据
	 */
	private void fillTreeNodes(String strJson) {
		// 解析treeNode的json字符串
		TreeNode rootNode = SerializationUtils.fromJsonString(strJson, TreeNode.class);
		TreeView tree = this.getView().getControl(Key_TreeView);
		tree.addNode(rootNode);
		
		if(isMultiSelected()) {
			tree.setMulti(true);
			String cacheNodeIds = this.getView().getFormShowParameter().getCustomParam(CustParamKey_SelectedNodeIds);
			if(StringUtils.isNotBlank(cacheNodeIds)) {
				// Seeding the cache lets OK return the preset ids even if the user changes no
				// checkbox.
				getPageCache().put(CacheKey_SelectedNodeIds, cacheNodeIds);
				String[] arr = StringUtils.split(cacheNodeIds, ",");
				List<TreeNode> selectedNodes = new ArrayList<>();
				for(String nodeId : arr) {
					TreeNode node = rootNode.getTreeNode(nodeId, 5);
					// Preset ids not found in the tree are skipped rather than failing the form.
					if(node != null) {
						selectedNodes.add(node);
					}
				}
				if(selectedNodes.size() > 0) {
					tree.checkNodes(selectedNodes);
				}
			}
		}
	}

	/**
	 * 为树控件添加一个“根节点”，便于选择多个字段时使用。
	 */
	private void addTreeRootNode() {
		TreeNode root = new TreeNode("", "0",
				ResManager.loadKDString("单据字段列表", "SelectFieldList_1", "bd-sbd-formplugin"));
		TreeView tree = this.getView().getControl(Key_TreeView);
		tree.addNode(root);
	}
	
	private boolean isMultiSelected() {
		String isMulti = this.getView().getFormShowParameter().getCustomParam(CustParamKey_IsMulti);
		if(StringUtils.isBlank(isMulti)) {
			return false;
		}
		// Case is ignored: "TRUE" and "1" turn multi mode on, while any other text such as "yes"
		// leaves it off.
		if(isMulti.equalsIgnoreCase("true") || isMulti.equalsIgnoreCase("1")) {
			return true;
		}
		return false;
	}
}
