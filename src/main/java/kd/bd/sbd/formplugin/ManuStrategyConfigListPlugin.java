/*
 * List plugin for the same configuration that, after data binds, hides the new, delete and disable
 * toolbar items from users who are not administrators.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.permission.model.AdminType;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
* @Description:生产策略配置单据列表插件
*/
public class ManuStrategyConfigListPlugin extends AbstractListPlugin {

    @Override
    public void afterBindData(EventObject e) {
        // 权限控制
        RequestContext requestContext = RequestContext.get();
        long userID = requestContext.getCurrUserId();
        boolean isAdmin = PermissionServiceHelper.isAdminUser(userID, AdminType.Administrator);
        // Uses the same Administrator test as the edit form, so both views apply one rule.
        if (!isAdmin) {
            // 设置避免出现不必要的菜单 非管理员不能设置的属性
            getView().setVisible(Boolean.FALSE, new String[]{"tblnew", "tbldel", "tbldisable"});
        }
    }
}
