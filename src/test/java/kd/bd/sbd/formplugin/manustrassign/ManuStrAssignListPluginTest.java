/*
 * Tests the createorg filter and picker on the bd_manustrassign list. The seeded data sets up five
 * orgs, their org-structure rows, a current user and org, and a permission for user 5 on orgs 101
 * to 104. The filter panel is expected to offer only enabled orgs that are control units under the
 * shared view and are permitted. The tests also check the picker's id list, how the default org is
 * chosen, and what the panel shows after the user and org change.
 */
package kd.bd.sbd.formplugin.manustrassign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class ManuStrAssignListPluginTest {
    /**
     * Org 102 is disabled, org 104 is not a control unit, and org 100 sits under a different view.
     * That leaves 101 and 103 for the panel.
     */
    private static final String DATA = """
            data bos_org [{"id":100,"number":"O100","name":"总部"},{"id":101,"number":"O101","name":"工厂一"},\
            {"id":102,"number":"O102","name":"工厂二","enable":false},{"id":103,"number":"O103","name":"工厂三"},\
            {"id":104,"number":"O104","name":"工厂四"}]
            data bos_org_structure [{"id":1,"view":914427355726916608,"org":101,"isctrlunit":true},\
            {"id":2,"view":914427355726916608,"org":102,"isctrlunit":true},{"id":3,"view":914427355726916608,"org":103,"isctrlunit":true},\
            {"id":4,"view":914427355726916608,"org":104,"isctrlunit":false},{"id":5,"view":1,"org":100,"isctrlunit":true}]
            data bd_manustrassign {"id":1,"number":"A01","createorg":101}
            user 5
            org 103
            perm 5 bd_manustrassign 47150e89000000ac 101 102 103 104
            """;

    @Test
    void createOrgFilterOffersTheEnabledPlanOrgsTheUserMayUse() {
        String out = ScriptHost.run(DATA + "list bd_manustrassign\n");
        // Current org 103 is among the offered orgs, so it is the default.
        assertEquals("form: bos_list bd_manustrassign\npanel: createorg.name [101 工厂一, 103 工厂三] default [103]\n"
                + "row: 1 A01 \n", out);
    }

    @Test
    void createOrgPickerOffersThePlanOrgs() {
        String out = ScriptHost.run(DATA + "list bd_manustrassign\nf7 createorg.name\n");
        // Unlike the panel, the picker keeps disabled org 102. It leaves out 104, which is not a
        // control unit.
        assertTrue(out.endsWith("form: bos_listf7 bos_org\nfilter: id in (101,102,103)\nrow: 101 O101 工厂一\n"
                + "row: 102 O102 工厂二\nrow: 103 O103 工厂三\n"), out);
    }

    @Test
    void planOrgsAreCachedAndTheDefaultIsTheFirstOrgOrElseTheCurrentOne() {
        String out = ScriptHost.run(DATA + """
                list bd_manustrassign
                data bos_org_structure {"id":6,"view":914427355726916608,"org":100,"isctrlunit":true}
                org 100
                user 6
                perm 6 bd_manustrassign 47150e89000000ac all
                list bd_manustrassign
                user 7
                list bd_manustrassign
                """);
        // User 6's listing still offers only 101 and 103, although org 100 now qualifies, so the
        // earlier org list is reused. Current org 100 is not in it, so the default is the first
        // org, 101. User 7 has no permission and gets no orgs, so the default falls back to
        // current org 100.
        assertTrue(out.endsWith("panel: createorg.name [101 工厂一, 103 工厂三] default [101]\nrow: 1 A01 \n"
                + "form: bos_list bd_manustrassign\npanel: createorg.name [] default [100]\nrow: 1 A01 \n"), out);
    }
}
