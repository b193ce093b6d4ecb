/*
 * Checks that an scmc_scbom import refuses only the row whose material has enableoutsource false.
 */
package kd.bd.sbd.formplugin.scmcbom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class ScBomPluginTest {
    @Test
    void importRefusesAProductThatCannotBeOutsourced() {
        String out = ScriptHost.run("""
                data bd_material [{"id":11,"number":"M1","enableoutsource":true},{"id":12,"number":"M2","enableoutsource":false}]
                import scmc_scbom [{"material":{"number":"M1"}},{"material":{"number":"M2"}},{"number":"SB3"}]
                """);
        // Rows count from 0, so M2 is row 1. The row without a material still saves, as id 2.
        assertEquals("saved: scmc_scbom 1\nerror: row 1: 导入失败，产品编码M2可委外为否无法导入，请修改。\nsaved: scmc_scbom 2\n", out);
    }
}
