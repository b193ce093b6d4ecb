/*
 * Checks that the auxiliary property list filters on the flex property's form, so only rows whose
 * flexid points to bd_flexauxprop are listed.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class AuxPtyListPluginTest {
    @Test
    void listShowsFlexAuxiliaryPropertiesOnly() {
        String out = ScriptHost.run("""
                data bos_flexproperty [{"id":1,"formid":"bd_flexauxprop"},{"id":2,"formid":"bd_flexother"}]
                data bd_auxproperty [{"id":1,"number":"AP01","name":"颜色","flexid":1},{"id":2,"number":"AP02","name":"尺码","flexid":1},{"id":3,"number":"AP03","name":"旧","flexid":2}]
                list bd_auxproperty
                """);
        // Property 3 uses flex 2, which belongs to another form, so it is absent from the rows.
        assertEquals("form: bos_list bd_auxproperty\nfilter: flexid.formid = bd_flexauxprop\nrow: 1 AP01 颜色\nrow: 2 AP02 尺码\n", out);
    }
}
