/*
 * Covers the warehouse-location reference form: the filters it puts on the warehouse and location
 * pickers, and the locks on a stored reference. DATA grants user 1 rights on org 100 and user 2 on
 * org 101, and records that warehouse 2 already references locations 11 and 13 and warehouse 3
 * references 12.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class WarehouseLocationRefFromPluginTest {
    private static final String DATA = """
            data bos_org [{"id":100,"number":"O100"},{"id":101,"number":"O101"}]
            data bd_location [{"id":11,"number":"L11","name":"一号位"},{"id":12,"number":"L12","name":"二号位"},{"id":13,"number":"L13","name":"三号位"}]
            data bd_warehouse [{"id":1,"number":"W01","createorg":100},{"id":2,"number":"W02","name":"成品仓","createorg":100,"isopenlocation":true},{"id":3,"number":"W03","createorg":101,"isopenlocation":true}]
            data bd_warelocareference [{"id":1,"warehouse":2,"location":11},{"id":2,"warehouse":2,"location":13},{"id":3,"warehouse":3,"location":12}]
            perm 1 bd_warelocareference 47156aff000000ac 100
            perm 2 bd_warelocareference 47156aff000000ac 101
            """;

    @Test
    void warehouseListOffersLocationManagedWarehousesOfPermittedOrgs() {
        // The filter keeps only org 100 and location-managed warehouses. W01 is in 100 but has
        // management off, and W03 is in 101, so W02 alone is listed.
        String out = ScriptHost.run(DATA + "open bd_warelocareference\nf7 warehouse\n");
        assertTrue(out.contains("filter: (createorg.id in (100) and isopenlocation = 1)\nrow: 2 W02 成品仓\n"), out);
    }

    @Test
    void locationListNeedsAWarehouseAndLeavesOutReferencedLocations() {
        // Without a warehouse the location picker is cancelled with a tip. For warehouse 2 the
        // locations it already references are filtered out. Warehouse 1 has no references, so it
        // gets no filter and sees all three.
        String out = ScriptHost.run(DATA + """
                open bd_warelocareference
                f7 location
                set warehouse 2
                f7 location
                set warehouse 1
                f7 location
                """);
        assertEquals("""
                form: bd_warelocareference ADDNEW
                tip: 请先选择仓库。
                cancel: f7 location
                form: bos_listf7 bd_location
                filter: id not in (11,13)
                row: 12 L12 二号位
                form: bos_listf7 bd_location
                row: 11 L11 一号位
                row: 12 L12 二号位
                row: 13 L13 三号位
                """, out);
    }

    @Test
    void storedReferenceKeepsItsLocationAndHidesSave() {
        // Opening reference 1 disables the location field and hides the save button.
        String out = ScriptHost.run(DATA + "open bd_warelocareference 1\n");
        assertTrue(out.endsWith("form: bd_warelocareference EDIT 1\nenable: location false\nvisible: btnsave false\n"), out);
    }
}
