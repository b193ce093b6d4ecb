// Stand-in for the host platform's class of the same name: the tree of a tree list. The root
// holds the records of the group entity that the metadata's "tree" field refers to, nested by
// their "parent" where they have one.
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

public class TreeListModel implements ITreeModel {
    private final TreeNode root;

    public TreeListModel(Meta meta) {
        String groupField = meta.getTreeField();
        BasedataProp group = groupField == null ? null : (BasedataProp) meta.getType().getProperty(groupField);
        String groupEntity = group == null ? meta.getType().getName() : group.getBaseEntityId();
        root = new TreeNode("", "0", Meta.form(groupEntity).getType().getDisplayName().toString());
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
}
