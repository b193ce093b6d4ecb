/*
 * Checks that save and submit run from the msplan_databill list also pass the L1 layout as an
 * option, once per operation whatever the number of selected rows, while audit passes none.
 */
package kd.bd.sbd.formplugin.dataconfig;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class DataChangeListPluginTest {
    @Test
    void saveAndSubmitOnTheListHandOnTheLayout() {
        // Save runs on row 0 only. Submit and audit run on rows 0 and 1, each printing one saved
        // line per bill.
        String out = ScriptHost.run(DataChangeEditPluginTest.LAYOUTS
                + "list msplan_databill\nselect billlistap 0\nop save\nselect billlistap 0 1\nop submit\nop audit\n");
        assertTrue(out.endsWith("option: save layoutsolution=L1\nsaved: msplan_databill 1\n"
                + "option: submit layoutsolution=L1\nsaved: msplan_databill 1 status B\nsaved: msplan_databill 2 status B\n"
                + "saved: msplan_databill 1 status C\nsaved: msplan_databill 2 status C\n"), out);
    }
}
