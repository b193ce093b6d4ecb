/*
 * Checks the inventory info list through ScriptHost scripts: whether it opens for the current
 * user, what the create org filter panel offers, and which create org new and copy put into the
 * page cache. DATA seeds three inventory orgs (org 3 disabled), one sales-only org, two materials,
 * two stored records and current user 7. Each test then grants per-user permissions with perm
 * lines, and user lines switch who is acting.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialInvInfoListPluginTest {
    /**
     * Package-private so MaterialInvListPluginTest can reuse it; the trailing backslash joins the
     * two halves of the org array into one data line.
     */
    static final String DATA = """
            data bos_org [{"id":1,"number":"O1","name":"总部","fisinventory":true},{"id":2,"number":"O2","name":"工厂","fisinventory":true},\
            {"id":3,"number":"O3","name":"旧仓","fisinventory":true,"enable":false},{"id":4,"number":"O4","name":"销售公司","fissale":true}]
            data bd_material [{"id":11,"number":"M1","name":"螺丝"},{"id":14,"number":"M4","name":"垫圈"}]
            data bd_materialinventoryinfo [{"id":101,"masterid":11,"createorg":1},{"id":102,"masterid":14,"createorg":2}]
            user 7
            """;

    @Test
    void theListOpensOnlyForAUserWithAnEnabledInventoryOrg() {
        // The first list has no grant, and the second grants only the disabled org 3 and the
        // non-inventory org 4, so both cancel. Only the third, granting org 2, opens the list.
        String out = ScriptHost.run(DATA + """
                list bd_materialinventoryinfo
                perm 7 bd_materialinventoryinfo 47150e89000000ac 3 4
                list bd_materialinventoryinfo
                perm 7 bd_materialinventoryinfo 47150e89000000ac 2
                list bd_materialinventoryinfo
                """);
        assertTrue(out.startsWith("cancel: 当前用户没有可使用的库存组织，请联系系统管理员进行授权。\n"
                + "cancel: 当前用户没有可使用的库存组织，请联系系统管理员进行授权。\nform: bos_list bd_materialinventoryinfo\n"), out);
    }

    @Test
    void theCreateOrgFilterOffersThePermittedInventoryOrgsOrAllInventoryOrgs() {
        // User 7 gets orgs 2 and 1 in granted order with 2 as default; orgs 3 and 4 are dropped.
        // User 8, granted all, gets every inventory org in id order including disabled org 3, with
        // default 1.
        String out = ScriptHost.run(DATA + """
                perm 7 bd_materialinventoryinfo 47150e89000000ac 2 3 1 4
                list bd_materialinventoryinfo
                user 8
                perm 8 bd_materialinventoryinfo 47150e89000000ac all
                list bd_materialinventoryinfo
                """);
        assertTrue(out.contains("form: bos_list bd_materialinventoryinfo\npanel: createorg.name enum [2 工厂, 1 总部] default 2\n"
                + "row: 101 M1 总部\nrow: 102 M4 工厂\n"), out);
        assertTrue(out.endsWith("form: bos_list bd_materialinventoryinfo\n"
                + "panel: createorg.name enum [1 总部, 2 工厂, 3 旧仓] default 1\nrow: 101 M1 总部\nrow: 102 M4 工厂\n"), out);
    }

    @Test
    void newAndCopyTakeTheFirstEnabledInventoryOrgTheUserMayCreateIn() {
        // User 7 holds the second permission item for disabled org 3 and org 2, so new caches org
        // 2. User 8 holds it for all, but org 1 is reloaded as disabled before the list, so copy
        // also caches 2. User 9 lacks that item, so new caches nothing.
        String out = ScriptHost.run(DATA + """
                perm 7 bd_materialinventoryinfo 47150e89000000ac 1
                perm 7 bd_materialinventoryinfo 47156aff000000ac 3 2
                list bd_materialinventoryinfo
                op new
                close
                cache page
                user 8
                perm 8 bd_materialinventoryinfo 47150e89000000ac all
                perm 8 bd_materialinventoryinfo 47156aff000000ac all
                data bos_org {"id":1,"number":"O1","name":"总部","fisinventory":true,"enable":false}
                list bd_materialinventoryinfo
                select billlistap 1
                op copy
                cache page
                user 9
                perm 9 bd_materialinventoryinfo 47150e89000000ac all
                list bd_materialinventoryinfo
                op new
                close
                cache page
                """);
        // Each cache page line prints the page cache after the preceding action, so these three
        // checks follow users 7, 8 and 9 in order.
        assertTrue(out.contains("closed: bd_materialinventoryinfo\nvalue: page = {createOrg=2}\n"), out);
        assertTrue(out.contains("option: copy appnumber=sbd\nvalue: page = {createOrg=2}\n"), out);
        assertTrue(out.endsWith("closed: bd_materialinventoryinfo\nvalue: page = {}\n"), out);
    }
}
