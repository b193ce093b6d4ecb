/*
 * Checks where a new location gets its warehouse. It comes from a warehouseid parameter that names
 * an existing warehouse, or else from the warehouse of the location last saved on the same form.
 * Otherwise the form shows a tip to choose a warehouse first.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class LocationEditPluginTest {
    @Test
    void newLocationTakesTheGivenOrLastSavedWarehouse() {
        // warehouseid=x, a missing parameter and warehouseid=0 each print the tip, while
        // warehouseid=2 fills W02. Saving L1 with warehouse 1 and then choosing op new gives W01.
        String out = ScriptHost.run("""
                data bd_warehouse [{"id":1,"number":"W01"},{"id":2,"number":"W02"}]
                open bd_location warehouseid=x
                open bd_location
                open bd_location warehouseid=0
                open bd_location warehouseid=2
                show
                open bd_location
                set number L1
                set warehouse 1
                op save
                op new
                show
                user 2
                open bd_location
                """);
        String tip = "tip: 请先选择仓库，再新增库位。\n";
        // Each of the first three opens prints its form line and is followed straight away by the
        // tip, with no field values in between.
        assertTrue(out.startsWith("form: bd_location ADDNEW {warehouseid=x}\n" + tip + "form: bd_location ADDNEW\n" + tip
                + "form: bd_location ADDNEW {warehouseid=0}\n" + tip), out);
        assertTrue(out.contains("value: warehouse = W02\n"), out);
        // the saved warehouse is the default of this form's next location only, not of another form
        assertTrue(out.endsWith("saved: bd_location 1\nvalue: id = 0\nvalue: number = \n"
                + "value: name = \nvalue: warehouse = W01\nchanged: true\nform: bd_location ADDNEW\n" + tip), out);
    }
}
