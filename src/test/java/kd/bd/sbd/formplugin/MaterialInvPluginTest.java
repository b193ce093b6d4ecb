/*
 * Opens the inventory info form from material 11 twice, using MaterialInvInfoPluginTest.DATA plus
 * a control strategy of 5 for create org 1, and checks the prefilled values. The passed baseunit 2
 * shows BOX as both base and inventory unit. Without it the material's base unit PCS is used, and
 * use org 2, lacking a strategy row, prints an empty ctrlstrategy.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialInvPluginTest {
    @Test
    void openedFromAMaterialTheBaseUnitPassedBecomesBaseAndInventoryUnit() {
        String out = ScriptHost.run(MaterialInvInfoPluginTest.DATA + """
                data bos_ctrlstrategy {"entity":"bd_materialinventoryinfo","createorg":1,"ctrlstrategy":"5"}
                open bd_materialinventoryinfo {"openFromMaterial":true,"materialid":11,"useorg":1,"baseunit":2}
                show
                open bd_materialinventoryinfo {"openFromMaterial":true,"materialid":11,"useorg":2}
                show
                """);
        assertTrue(out.contains("value: id = 0\nvalue: masterid = M1\nvalue: material = M1\nvalue: createorg = O1\n"
                + "value: useorg = O1\nvalue: showcreateorg = O1\nvalue: ctrlstrategy = 5\nvalue: status = A\n"
                + "value: baseunit = BOX\nvalue: inventoryunit = BOX\n"), out);
        assertTrue(out.contains("value: id = 0\nvalue: masterid = M1\nvalue: material = M1\nvalue: createorg = O2\n"
                + "value: useorg = O2\nvalue: showcreateorg = O2\nvalue: ctrlstrategy = \nvalue: status = A\n"
                + "value: baseunit = PCS\nvalue: inventoryunit = PCS\n"), out);
    }
}
