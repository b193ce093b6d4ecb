/*
 * Checks with one ScriptHost script that the inventory list prints rows in stored order, with
 * added record 100 after 101 and 102, and that auditing the row at index 0 passes appnumber=sbd
 * and stores record 101 as status C.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialInvListPluginTest {
    @Test
    void theListShowsItsRowsAsStoredAndHandsTheAppNumberToItsOperations() {
        String out = ScriptHost.run(MaterialInvInfoListPluginTest.DATA + """
                data bd_materialinventoryinfo {"id":100,"masterid":14,"createorg":2}
                user 8
                perm 8 bd_materialinventoryinfo 47150e89000000ac all
                list bd_materialinventoryinfo
                select billlistap 0
                op audit
                """);
        assertTrue(out.contains("row: 101 M1 总部\nrow: 102 M4 工厂\nrow: 100 M4 工厂\n"
                + "option: audit appnumber=sbd\nsaved: bd_materialinventoryinfo 101 status C\n"), out);
    }
}
