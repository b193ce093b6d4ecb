/*
 * Checks that opening saved lot 1 disables the addline and deleteline controls. assertEquals pins
 * that nothing else is printed.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class LotFormPluginTest {
    @Test
    void aLoadedLotCannotAddOrDeleteLines() {
        assertEquals("form: bd_lot EDIT 1\nenable: addline false\nenable: deleteline false\n",
                ScriptHost.run("data bd_lot {\"id\":1,\"number\":\"L001\"}\nopen bd_lot 1\n"));
    }
}
