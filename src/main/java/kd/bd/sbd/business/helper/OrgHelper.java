/*
 * Turns an app number into its app id and asks the permission service which orgs the user holds a
 * permission item in for an entity, with the all-orgs flag.
 */
package kd.bd.sbd.business.helper;

import kd.bos.entity.AppMetadataCache;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 组织帮助类
 */
public class OrgHelper {

    /**
     * 用户在某应用的实体上拥有某权限项的组织：是否拥有全部组织的权限，及有权限的组织。
     *
     * @param appNumber 应用编码，如 sbd
     */
    public static HasPermOrgResult ishasAllOrgPerm(long userId, String appNumber, String entityNumber, String permItemId) {
        // The app is looked up by number in the app metadata cache; the permission call is given
        // its id.
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNumber, permItemId);
    }
}
