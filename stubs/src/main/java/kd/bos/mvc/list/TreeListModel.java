// Stand-in for the host platform's class of the same name: the tree of a tree list. The root
// holds the records of the group entity that the metadata's "tree" field refers to, nested by
// their "parent" where they have one; a plug-in may set a root of its own. The children of a node
// are refreshed from the tree view's listeners; node texts follow the metadata's "treeTextFormat".
package kd.bos.mvc.list;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Meta;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;

public class TreeListModel implements ITreeModel {
    /** The id of a root that createRootNode makes. */
    public static final String ROOT_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";

    private final String rootText;
    private final String textFormat;
    private final TreeView treeView;
    private TreeNode root;

    public TreeListModel(Meta meta, TreeView treeView) {
        this.treeView = treeView;
        textFormat = meta.getTreeTextFormat();
        String groupField = meta.getTreeField();
        BasedataProp group = groupField == null ? null : (BasedataProp) meta.getType().getProperty(groupField);
        String groupEntity = group == null ? meta.getType().getName() : group.getBaseEntityId();
        rootText = Meta.form(groupEntity).getType().getDisplayName().toString();
        root = new TreeNode("", "0", rootText);
        if (group == null) {
            return;
        }
        List<DynamicObject> groups = Store.get().query(groupEntity, null, "number");
        Map<String, TreeNode> nodes = new LinkedHashMap<>();
        for (DynamicObject record : groups) {
            String id = String.valueOf(record.getPkValue());
            DynamicObject parent = record.containsProperty("parent") ? record.getDynamicObject("parent") : null;
            nodes.put(id, new TreeNode(parent == null ? root.getId() : String.valueOf(parent.getPkValue()), id,
                    record.getString("name")));
        }
        for (TreeNode node : nodes.values()) {
            nodes.getOrDefault(node.getParentid(), root).addChildren(List.of(node));
        }
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    /** A new root, named after the groups, that becomes the model's root. */
    @Override
    public TreeNode createRootNode() {
        root = new TreeNode("", ROOT_ID, rootText);
        return root;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
    }

    /** The node a plug-in works on. */
    /** The node a person works in is the tree view's focus; the model keeps none of its own. */
    @Override
    public void setCurrentNodeId(String nodeId) {
    }

    /** Reloads a node's children from the tree view's listeners; the node, or null where the root has none. */
    @Override
    public TreeNode refreshNode(String nodeId) {
        TreeNode node = root.getTreeNode(nodeId, Integer.MAX_VALUE);
        if (node != null) {
            List<TreeNode> children = treeView.childrenOf(nodeId);
            if (children != null) {
                node.setChildren(children);
            }
        }
        return node;
    }

    /** How node texts show a group: "{code}" its number, "{name}" its name; null: its name. */
    public String getTextFormat() {
        return textFormat;
    }
}
