// Stand-in for the host platform's class of the same name: the permissions of users, as a script
// grants them (verb perm): per user, entity and permission item, some orgs or all of them. A user
// holds no permission that was not granted. A user is an administrator of the kind that the
// user's record says (bos_user admintype). The orgs a user belongs to are the departments of the
// user's rows (bos_user entryentity.dpt).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.model.AdminType;

public class PermissionServiceHelper {
    /** user|entity|permItem to the orgs granted; null in the list stands for all orgs. */
    private static final Map<String, List<Long>> GRANTS = new HashMap<>();

    public static void reset() {
        GRANTS.clear();
    }

    /** Grants a permission in the given orgs, or in all orgs when orgIds is null. */
    public static void grant(long userId, String entity, String permItem, List<Long> orgIds) {
        GRANTS.computeIfAbsent(key(userId, entity, permItem), k -> new ArrayList<>())
                .addAll(orgIds == null ? Collections.singletonList(null) : orgIds);
    }

    /** Whether the user holds the permission item on the entity, in some org or in all of them. */
    public static boolean checkPermission(Long userId, String appId, String entity, String permItem) {
        return GRANTS.containsKey(key(userId, entity, permItem));
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entity, String permItem) {
        List<Long> granted = GRANTS.getOrDefault(key(userId, entity, permItem), new ArrayList<>());
        if (!granted.contains(null)) {
            return new HasPermOrgResult(false, new ArrayList<>(granted));
        }
        List<Long> all = new ArrayList<>();
        for (DynamicObject org : Store.get().query("bos_org", null, null)) {
            all.add((Long) org.getPkValue());
        }
        return new HasPermOrgResult(true, all);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entity,
            String permItem, boolean includeSub) {
        return getAllPermOrgs(userId, appId, entity, permItem);
    }

    /** 1 when the user holds the permission item on the entity in the org (or in all orgs), else 0. */
    public static int checkPermission(long userId, String dimType, long orgId, String appId, String entity,
            String permItem) {
        List<Long> granted = GRANTS.getOrDefault(key(userId, entity, permItem), new ArrayList<>());
        return granted.contains(orgId) || granted.contains(null) ? 1 : 0;
    }

    private static String key(Object userId, String entity, String permItem) {
        return userId + "|" + entity + "|" + permItem;
    }

    public static boolean isAdminUser(long userId, AdminType adminType) {
        DynamicObject user = Store.get().find("bos_user", userId);
        return user != null && adminType.name().equals(user.getString("admintype"));
    }

    public static List<Long> getUserOrgs(long userId) {
        List<Long> orgs = new ArrayList<>();
        DynamicObject user = Store.get().find("bos_user", userId);
        if (user != null) {
            for (DynamicObject row : user.getDynamicObjectCollection("entryentity")) {
                long dpt = row.getLong("dpt");
                if (dpt != 0 && !orgs.contains(dpt)) {
                    orgs.add(dpt);
                }
            }
        }
        return orgs;
    }
}
