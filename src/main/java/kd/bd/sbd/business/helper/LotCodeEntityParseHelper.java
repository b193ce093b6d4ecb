/*
 * Builds the bill field tree for lot code items by handing the parameter straight to the
 * platform's tree builder, unchanged.
 */
package kd.bd.sbd.business.helper;

import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.tree.TreeNode;

/**
 * 批号编码项的单据字段树：与平台的单据字段树（kd.bos.designer.botp.EntityParseHelper）相同。
 */
public class LotCodeEntityParseHelper {
    public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
        return EntityParseHelper.buildBillTreeNodes(parameter);
    }
}
