/*
 * Customises the warehouse tree list: after the base tree is built, the root node is renamed to
 * the localized "全部 (仓库分组)" label, and after binding the iscontainlower option is made visible.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/**
 * 仓库树列表插件
 * 
 */
public class WarehouseTreeListPlugin extends AbstractTreeListPlugin {

    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        //修改根节点名称
        this.getTreeModel().getRoot().setText(ResManager
                .loadKDString("全部 (仓库分组)", "WarehouseTreeListPlugin_0",
                        "bd-sbd-formplugin", new Object[0]));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 显示包含下级选项
        this.getView().setVisible(Boolean.TRUE, "iscontainlower");
    }
}
