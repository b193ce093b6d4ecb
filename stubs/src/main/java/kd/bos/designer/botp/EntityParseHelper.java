// Stand-in for the host platform's class of the same name: builds the field tree of a bill that a
// person picks a field from. Under the root (bill number and name) are the containers: billhead
// and each entry (sub-entries under their entry); under a container the fields of the target
// type, a node's id being the field key. A basedata field's children are its base entity's fields,
// with ids "<field>.<key>" (e.g. material.number). For an entry target the entries are listed as
// fields under billhead. The primary key (id, no caption) comes first under billhead when asked
// for. A container without fields is left out.
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

public class EntityParseHelper {
    private static final String BILLHEAD = "billhead";

    public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
        MainEntityType mainType = parameter.getMainType();
        IDataEntityProperty target = parameter.getTargetProp();
        TreeNode root = new TreeNode("", mainType.getName(), mainType.getDisplayName().getLocaleValue());
        root.setIsOpened(true);
        List<TreeNode> headFields = new ArrayList<>();
        if (parameter.isIncludePKField()) {
            headFields.add(new TreeNode(BILLHEAD, "id", "id"));
        }
        List<TreeNode> containers = new ArrayList<>();
        containers.add(container(new TreeNode(root.getId(), BILLHEAD, "单据头"), headFields, mainType, target, false));
        for (IDataEntityProperty property : mainType.getProperties()) {
            if (property instanceof EntryProp) {
                containers.add(container(new TreeNode(root.getId(), property.getName(), property.getDisplayName().getLocaleValue()),
                        new ArrayList<>(), ((EntryProp) property).getDynamicCollectionItemPropertyType(), target, true));
            }
        }
        containers.removeIf(node -> node == null || parameter.getEntryKey() != null && !parameter.getEntryKey().equals(node.getId()));
        root.setChildren(containers);
        return root;
    }

    /** The container node with its fields of the target type (and its sub-entries), or null when it has none. */
    private static TreeNode container(TreeNode node, List<TreeNode> children, DynamicObjectType type, IDataEntityProperty target,
            boolean withEntries) {
        children.addAll(fieldNodes(node.getId(), "", type, target, true));
        for (IDataEntityProperty property : type.getProperties()) {
            if (withEntries && property instanceof EntryProp) {
                TreeNode subEntry = container(new TreeNode(node.getId(), property.getName(), property.getDisplayName().getLocaleValue()),
                        new ArrayList<>(), ((EntryProp) property).getDynamicCollectionItemPropertyType(), target, true);
                if (subEntry != null) {
                    children.add(subEntry);
                }
            }
        }
        if (children.isEmpty()) {
            return null;
        }
        node.setChildren(children);
        return node;
    }

    /** Nodes of the fields of a type; a basedata field lists its base entity's fields (one level). */
    private static List<TreeNode> fieldNodes(String parentId, String prefix, DynamicObjectType type, IDataEntityProperty target, boolean deep) {
        List<TreeNode> nodes = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if ("id".equals(name) || "seq".equals(name) || !deep && property instanceof EntryProp) {
                continue;
            }
            TreeNode node = new TreeNode(parentId, prefix + name, property.getDisplayName().getLocaleValue());
            if (deep && property instanceof BasedataProp) {
                DynamicObjectType baseType = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
                List<TreeNode> subFields = fieldNodes(node.getId(), name + ".", baseType, target, false);
                if (!subFields.isEmpty()) {
                    node.setChildren(subFields);
                    nodes.add(node);
                    continue;
                }
            }
            if (target == null ? !(property instanceof EntryProp) : target.getClass().isInstance(property)) {
                nodes.add(node);
            }
        }
        return nodes;
    }
}
