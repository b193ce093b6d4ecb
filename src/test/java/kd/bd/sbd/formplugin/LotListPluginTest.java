/*
 * Checks the lot list's ordering and its org isolation. LOTS seeds three orgs, two materials and
 * four lots, with user 7 current. Without the isolation parameter, every lot shows and the org F7
 * is unfiltered. With the parameter enabled, the list and the org F7 keep to the orgs the user is
 * granted.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class LotListPluginTest {
    private static final String LOTS = """
            data bos_org [{"id":100,"number":"O100","name":"总部"},{"id":101,"number":"O101","name":"分厂"},{"id":102,"number":"O102","name":"门店"}]
            data bd_material [{"id":1,"number":"M01","name":"螺钉"},{"id":2,"number":"M02","name":"螺母"}]
            data bd_lot [{"id":1,"number":"L001","material":1,"currentorgid":101,"instockdate":"2024-01-05"},\
            {"id":2,"number":"L002","material":2,"currentorgid":100,"instockdate":"2024-01-03"},\
            {"id":3,"number":"L003","material":1,"currentorgid":100,"instockdate":"2024-01-03"},\
            {"id":4,"number":"L004","material":1,"currentorgid":100,"instockdate":"2024-02-01"}]
            user 7
            """;

    @Test
    void lotsAreOrderedByOrgDateMaterialAndNumberAndSeenInAllOrgsWithoutIsolation() {
        // The order is org ascending, then in-stock date descending, then material, then number.
        // For org 100, lot 4 (02-01) comes first, then lots 3 and 2, both dated 01-03, split by
        // M01 before M02. Lot 1 of org 101 comes last.
        assertEquals("form: bos_list bd_lot\nrow: 4 L004\nrow: 3 L003\nrow: 2 L002\nrow: 1 L001\n"
                + "form: bos_listf7 bos_org\nrow: 100 O100 总部\nrow: 101 O101 分厂\nrow: 102 O102 门店\n",
                ScriptHost.run(LOTS + "list bd_lot\nf7 currentorgid\n"));
    }

    @Test
    void withOrgIsolationTheListAndTheOrgF7KeepToThePermittedOrgs() {
        // With INV0011 enabled and no grant, the filter is currentorgid in () and no rows show.
        // Granting 101 and 102 leaves only lot 1 and limits the org F7 to those ids. The all grant
        // removes the filter again.
        assertEquals("form: bos_list bd_lot\nfilter: currentorgid in ()\nform: bos_list bd_lot\nfilter: currentorgid in (101,102)\nrow: 1 L001\n"
                + "form: bos_listf7 bos_org\nfilter: id in (101,102)\nrow: 101 O101 分厂\nrow: 102 O102 门店\n"
                + "form: bos_list bd_lot\nrow: 4 L004\nrow: 3 L003\nrow: 2 L002\nrow: 1 L001\n",
                ScriptHost.run(LOTS + """
                        data sbs_scmcapplevelparam {"id":1,"number":"INV0011","enable":true}
                        list bd_lot
                        perm 7 bd_lot 47150e89000000ac 101 102
                        list bd_lot
                        f7 currentorgid.name
                        perm 7 bd_lot 47150e89000000ac all
                        list bd_lot
                        """));
    }
}
