/*
 * Checks that opening the bd_configcoderule list without the product licence is cancelled with a
 * message naming the product, and that nothing else is printed.
 */
package kd.bd.sbd.formplugin.license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class LicenseFeatureCheckPluginTest {
    @Test
    void listOpenIsRefusedWithTheProductName() {
        String out = ScriptHost.run("""
                data bd_configcoderule {"id":1,"number":"R01"}
                list bd_configcoderule
                """);
        assertEquals("cancel: 未获得产品选配的许可，不能使用此功能。\n", out);
    }
}
