// Stand-in for the host platform's class of the same name: the tree of an entity's fields for the
// field pickers. The root is the entity; its children are "billhead" (the head fields) and one
// node per entry (its fields, then its sub-entries). A basedata field has a child per field of
// its base entity, with the id "<field>.<base field>". Node ids are field keys; pk and seq are
// left out, except a base entity's id.
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = new TreeNode("", type.getName(), text(type.getDisplayName(), type.getName()));
        TreeNode head = new TreeNode(type.getName(), "billhead", "单据头");
        root.addChildren(List.of(head));
        addFields(type, head, root);
        return root;
    }

    /** Adds the fields of a type under fieldParent and its entries under entryParent. */
    private static void addFields(DynamicObjectType type, TreeNode fieldParent, TreeNode entryParent) {
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if ("id".equals(name) || "seq".equals(name)) {
                continue;
            }
            if (property instanceof EntryProp) {
                TreeNode entry = new TreeNode(entryParent.getId(), name, text(property.getDisplayName(), name));
                entryParent.addChildren(List.of(entry));
                addFields(((EntryProp) property).getDynamicCollectionItemPropertyType(), entry, entry);
                continue;
            }
            TreeNode field = new TreeNode(fieldParent.getId(), name, text(property.getDisplayName(), name));
            fieldParent.addChildren(List.of(field));
            if (property instanceof BasedataProp) {
                MainEntityType base = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
                List<TreeNode> baseFields = new ArrayList<>();
                for (IDataEntityProperty baseField : base.getProperties()) {
                    if (!(baseField instanceof EntryProp)) {
                        baseFields.add(new TreeNode(name, name + "." + baseField.getName(),
                                text(baseField.getDisplayName(), baseField.getName())));
                    }
                }
                field.addChildren(baseFields);
            }
        }
    }

    private static String text(LocaleString displayName, String key) {
        return displayName == null ? key : displayName.getLocaleValue();
    }
}
