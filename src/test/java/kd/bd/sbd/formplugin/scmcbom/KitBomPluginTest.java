/*
 * Imports two scmc_kitbom records. K1 is a kit with non-kit components and is saved. The second
 * names product M1, which is not a kit, and components K2 and K1, which are kits, so it gets one
 * product error and one component error per kit. M2 without a suite flag passes as a non-kit
 * component.
 */
package kd.bd.sbd.formplugin.scmcbom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class KitBomPluginTest {
    @Test
    void importRefusesAProductThatIsNoKitAndEveryKitComponent() {
        String out = ScriptHost.run("""
                data bd_material [{"id":11,"number":"K1","suite":true},{"id":12,"number":"K2","suite":true},\
                {"id":13,"number":"M1","suite":false},{"id":14,"number":"M2"}]
                import scmc_kitbom [{"material":{"number":"K1"},"entry":[{"entrymaterial":{"number":"M1"}},{"entrymaterial":{"number":"M2"}}]},\
                {"material":{"number":"M1"},"entry":[{"entrymaterial":{"number":"K2"}},{"entrymaterial":{"number":"M2"}},{"entrymaterial":{"number":"K1"}}]}]
                """);
        assertEquals("saved: scmc_kitbom 1\nerror: row 1: 导入失败，产品编码需要满足“物料.公共信息.套件=是”。\n"
                + "error: row 1: 导入失败，组件编码需要满足“物料.公共信息.套件=否”。\n"
                + "error: row 1: 导入失败，组件编码需要满足“物料.公共信息.套件=否”。\n", out);
    }
}
