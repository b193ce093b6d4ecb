/*
 * Checks that the configuration list hides its new, delete and disable toolbar items for user 2,
 * who is not an administrator. For administrator user 1 it prints nothing extra, and both users
 * see the same row.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class ManuStrategyConfigListPluginTest {
    @Test
    void onlyAdministratorsMayCreateDeleteOrDisable() {
        String out = ScriptHost.run("""
                data bos_user [{"id":1,"number":"admin","admintype":"Administrator"},{"id":2,"number":"u2"}]
                data bd_manustrconfig {"id":1,"number":"C01"}
                user 2
                list bd_manustrconfig
                user 1
                list bd_manustrconfig
                """);
        assertEquals("form: bos_list bd_manustrconfig\nrow: 1 C01 \nvisible: tblnew,tbldel,tbldisable false\n"
                + "form: bos_list bd_manustrconfig\nrow: 1 C01 \n", out);
    }
}
