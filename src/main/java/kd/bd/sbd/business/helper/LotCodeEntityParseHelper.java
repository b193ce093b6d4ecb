package kd.bd.sbd.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

/**
 * 批号编码项的单据字段树。
 * <p>
 * 根节点（单据标识、单据名称）下是容器节点：单据头 billhead 和每个分录（子分录挂在其分录下）；容器下是
 * 目标类型的字段，节点 id 为字段标识。基础资料字段的子节点是其基础资料的字段，id 为 "字段.子字段"
 * （如 material.number）。目标为分录（EntryProp）时，分录作为单据头下的字段列出。没有字段的容器不列出。
 */
public class LotCodeEntityParseHelper {
    public static final String BILLHEAD = "billhead";

    public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
        MainEntityType mainType = parameter.getMainType();
        IDataEntityProperty target = parameter.getTargetProp();
        TreeNode root = new TreeNode("", mainType.getName(), mainType.getDisplayName().getLocaleValue());
        root.setIsOpened(true);
        List<TreeNode> containers = new ArrayList<>();
        containers.add(container(new TreeNode(root.getId(), BILLHEAD,
                ResManager.loadKDString("单据头", "LotCodeEntityParseHelper_0", "bd-sbd-formplugin")), mainType, target, false));
        for (IDataEntityProperty property : mainType.getProperties()) {
            if (property instanceof EntryProp) {
                containers.add(container(new TreeNode(root.getId(), property.getName(), property.getDisplayName().getLocaleValue()),
                        ((EntryProp) property).getDynamicCollectionItemPropertyType(), target, true));
            }
        }
        containers.removeIf(node -> node == null || parameter.getEntryKey() != null && !parameter.getEntryKey().equals(node.getId()));
        root.setChildren(containers);
        return root;
    }

    /** The container node with its fields of the target type (and its sub-entries), or null when it has none. */
    private static TreeNode container(TreeNode node, DynamicObjectType type, IDataEntityProperty target, boolean withEntries) {
        List<TreeNode> children = fieldNodes(node.getId(), "", type, target, true);
        for (IDataEntityProperty property : type.getProperties()) {
            if (withEntries && property instanceof EntryProp) {
                TreeNode subEntry = container(new TreeNode(node.getId(), property.getName(), property.getDisplayName().getLocaleValue()),
                        ((EntryProp) property).getDynamicCollectionItemPropertyType(), target, true);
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
