/*
 * Checks the operator-group edit form when it is opened from lists of different business types.
 * The list's biztype decides the group type written to a new group, whether that type is locked,
 * and whether the create-org F7 is narrowed to purchasing or selling orgs. Saving is expected to
 * show the hidden panel and empty the msbd_operator cache.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class OperatorGroupBizFormPluginTest {
    /**
     * The head office both buys and sells, org 200 only buys, and org 300 only sells. User 1
     * supplies the modifier shown after a save.
     */
    static final String ORGS = "data bos_org [{\"id\":100000,\"number\":\"ORG\",\"name\":\"总部\",\"fispurchase\":true,\"fissale\":true},"
            + "{\"id\":200,\"number\":\"P1\",\"name\":\"采购公司\",\"fispurchase\":true},"
            + "{\"id\":300,\"number\":\"S1\",\"name\":\"销售公司\",\"fissale\":true}]\n"
            + "data bos_user {\"id\":1,\"number\":\"admin\",\"name\":\"管理员\"}\n";

    @Test
    void newGroupFromAPurchaseListIsAPurchaseGroupAndSavingShowsThePanelAndClearsTheOperatorCache() {
        // The operator cache is filled first, so that emptying it on save can be seen.
        String out = ScriptHost.run(ORGS + """
                cache msbd_operator 1001 张三
                org 200
                list bd_operatorgroup biztype=CGZ
                item tblnew
                f7 createorg
                set number G1
                op save
                cache msbd_operator
                show
                """);
        // The purchase list filters on CGZ. The new form hides pagepanel1 and locks the type, and
        // the org F7 offers only orgs with fispurchase. After the save, the panel is visible, the
        // cache prints as {}, and the form is unchanged. Lines ending in "\n\" keep their trailing
        // space, because a text block would otherwise strip it.
        assertEquals("""
                form: bos_list bd_operatorgroup {biztype=CGZ}
                filter: operatorgrouptype = CGZ
                form: bd_operatorgroup ADDNEW
                visible: pagepanel1 false
                enable: operatorgrouptype false
                form: bos_listf7 bos_org
                filter: fispurchase = true
                row: 100000 ORG 总部
                row: 200 P1 采购公司
                saved: bd_operatorgroup 1
                visible: pagepanel1 true
                value: msbd_operator = {}
                value: id = 1
                value: number = G1
                value: name = \n\
                value: createorg = P1
                value: operatorgrouptype = CGZ
                value: enable = 1
                value: modifier = admin
                changed: false
                """, out);
    }

    @Test
    void eachListTypeSetsItsOwnGroupTypeAndOnlySalesAndPurchaseNarrowTheOrgs() {
        String out = ScriptHost.run(ORGS + """
                list bd_operatorgroup biztype=XSZ
                item tblnew
                f7 createorg
                show
                list bd_operatorgroup biztype=JHZ
                item tblnew
                f7 createorg
                show
                list bd_operatorgroup biztype=ZJZ
                item tblnew
                show
                """);
        // The sales list narrows the org F7 to fissale orgs, 100000 and 300.
        assertTrue(out.contains("filter: fissale = true\nrow: 100000 ORG 总部\nrow: 300 S1 销售公司\n"), out);
        assertTrue(out.contains("value: operatorgrouptype = XSZ"), out);
        // The JHZ list adds no org filter, so all three orgs are offered.
        assertTrue(out.contains("form: bos_listf7 bos_org\nrow: 100000 ORG 总部\nrow: 200 P1 采购公司\nrow: 300 S1 销售公司\n"), out);
        assertTrue(out.contains("value: operatorgrouptype = JHZ"), out);
        assertTrue(out.contains("value: operatorgrouptype = ZJZ"), out);
    }

    @Test
    void withoutATypedListOrACreatingOrgTheTypeIsNeitherSetNorLocked() {
        String out = ScriptHost.run(ORGS + """
                list bd_operatorgroup
                item tblnew
                show
                """);
        // Without a biztype, the panel is still hidden but the type stays blank and no enable line
        // for it is printed.
        assertTrue(out.contains("form: bd_operatorgroup ADDNEW\nvisible: pagepanel1 false\nvalue: id = 0"), out);
        assertTrue(out.contains("value: operatorgrouptype = \n"), out);
        // Renumbering the org that had id 100000 to 1000 changes the outcome for a typed list.
        String noOrg = ScriptHost.run(ORGS.replace("\"id\":100000", "\"id\":1000") + """
                list bd_operatorgroup biztype=CGZ
                item tblnew
                show
                """);
        // The form then prints neither a visible nor an enable line, and createorg, type and
        // modifier stay blank.
        assertTrue(noOrg.endsWith("form: bd_operatorgroup ADDNEW\nvalue: id = 0\nvalue: number = \nvalue: name = \n"
                + "value: createorg = \nvalue: operatorgrouptype = \nvalue: enable = 1\nvalue: modifier = \nchanged: false\n"), noOrg);
    }
}
