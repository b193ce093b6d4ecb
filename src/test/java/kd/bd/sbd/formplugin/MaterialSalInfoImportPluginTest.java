/*
 * Imports sales-info rows for bd_materialsalinfo and checks saved values and per-row error lines.
 * It uses the same data and numbering rules as the purchase import test: saved records are
 * numbered in order, and errors carry the 0-based row. It also checks the kit-mode defaults, the
 * inspection checks, and that the org, material and unit can be given by number, name or id.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialSalInfoImportPluginTest {
    /**
     * Shares the purchase import data, in which M01 is a suite, M03 alone allows inspection, and
     * org 101 is not a sales org.
     */
    private static final String DATA = MaterialPurInfoImportPluginTest.DATA;

    @Test
    void importKeepsRowsOfSellableMaterialsAndGivesKitsTheKitModesTheRowsLeaveEmpty() {
        // M01 is a suite, so its rows get 1 for every kit mode they leave empty, while row 1's
        // given pricemodel 2 and kitstructctl 2 stay. M03 is not a suite, so its kit modes and
        // controlunit stay empty. Its isdeliverinspect is kept because M03 allows inspection.
        String out = ScriptHost.run(DATA + """
                import bd_materialsalinfo [{"createorg":{"number":"O100"},"masterid":{"number":"M01"},"salesunit":{"number":"BOX"}},\
                {"masterid":{"number":"M01"},"salesunit":{"number":"PCS"},"pricemodel":"2","kitstructctl":"2","dlivrateceiling":"0.0"},\
                {"masterid":{"number":"M03"},"salesunit":{"number":"KG"},"isdeliverinspect":true,"iscontrolday":true,"deliveradvdays":2,\
                "iscontrolqty":true,"dlivratefloor":3}]
                open bd_materialsalinfo 1
                show
                open bd_materialsalinfo 2
                show
                open bd_materialsalinfo 3
                show
                """);
        assertTrue(out.startsWith("saved: bd_materialsalinfo 1\nsaved: bd_materialsalinfo 2\nsaved: bd_materialsalinfo 3\n"), out);
        assertTrue(out.contains("value: salesunit = BOX\n") && out.contains("value: pricemodel = 1\nvalue: kittransfermodel = 1\n"
                + "value: kitreturnmodel = 1\nvalue: kitstructctl = 1\n"), out);
        assertTrue(out.contains("value: pricemodel = 2\nvalue: kittransfermodel = 1\nvalue: kitreturnmodel = 1\nvalue: kitstructctl = 2\n"), out);
        assertTrue(out.contains("value: isdeliverinspect = true\n") && out.contains("value: dlivratefloor = 3\n"
                + "value: controlunit = \nvalue: pricemodel = \nvalue: kittransfermodel = \nvalue: kitreturnmodel = \nvalue: kitstructctl = \n"), out);
    }

    @Test
    void aRejectedRowGetsTheMessageOfEveryCheckItFails() {
        // Row 0 is not sellable and gives day and rate limits with no control flag. Row 1 uses KG,
        // which is not an M01 unit, and turns on both inspections although M01 has enableinspect
        // false; the string "true" counts as on. Row 2 reports only its not-sellable line.
        assertEquals("error: row 0: 物料编码为【M02】的物料不是可销售物料。\nerror: row 0: 控制时间为否时，不需要录入发货提前天数。\n"
                + "error: row 0: 控制时间为否时，不需要录入发货延迟天数。\nerror: row 0: 控制发货数量为否时，不需要录入发货超发比率(%)。\n"
                + "error: row 0: 控制发货数量为否时，不需要录入发货欠发比率(%)。\n"
                + "error: row 1: 计量单位编码【KG】不是物料编码【M01】的可用计量单位。\n"
                + "error: row 1: 开启【发货检验】时，请先开启物料【可质检】开关。\nerror: row 1: 开启【退货检验】时，请先开启物料【可质检】开关。\n"
                + "error: row 2: 物料编码为【M04】的物料不是可销售物料。\n",
                ScriptHost.run(DATA + """
                        import bd_materialsalinfo [{"masterid":{"number":"M02"},"deliveradvdays":1,"deliverdelaydays":"3",\
                        "dlivrateceiling":"2","dlivratefloor":0.5},{"masterid":{"number":"M01"},"salesunit":{"number":"KG"},\
                        "isdeliverinspect":true,"isreturninspect":"true"},{"masterid":{"number":"M04"},"isreturninspect":true}]
                        """));
    }

    @Test
    void theOrgMustBeASalesOrgWhereTheUserMayAddAndValuesMayBeGivenByIdOrName() {
        // In the first import, row 0's org 分厂 is not a sales org and is rejected, and row 1 is
        // saved as 1. In the second import, ids are used: row 0 is saved as 2, and row 1's
        // material 2 is not sellable and is named by its id in the error.
        assertEquals("error: row 0: 销售组织【分厂】不在用户权限范围内。\nsaved: bd_materialsalinfo 1\n"
                + "saved: bd_materialsalinfo 2\nerror: row 1: 物料编码为【2】的物料不是可销售物料。\n",
                ScriptHost.run(DATA + """
                        perm 1001 bd_materialsalinfo 47156aff000000ac all
                        import bd_materialsalinfo [{"createorg":{"name":"分厂"},"masterid":{"name":"螺母"},"salesunit":{"name":"千克"}},\
                        {"createorg":{"name":"门店"},"masterid":{"name":"螺钉"},"salesunit":{"name":"箱"}}]
                        import bd_materialsalinfo [{"createorg":{"id":100},"masterid":{"id":1},"salesunit":{"id":2}},\
                        {"masterid":{"id":2,"importprop":"id"},"salesunit":{"id":3}}]
                        """));
    }
}
