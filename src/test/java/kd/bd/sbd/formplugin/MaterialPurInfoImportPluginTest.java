/*
 * Feeds rows to the import command for bd_materialpurchaseinfo and checks which rows are saved,
 * what values they end up with, and the per-row error lines for rejected rows. Saved records are
 * numbered 1, 2, 3 in the order they pass. A rejected row consumes no number, and its errors use
 * its 0-based position in the imported array. DATA is shared with the sales import test.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialPurInfoImportPluginTest {
    /**
     * Among the materials, M02 has no enablepur, M04 has enable "0", M03 alone has enableinspect
     * true and KG as its base unit, and M01 is a suite. Org 102 has fissale but not fispurchase.
     * The only conversion is M01 from BOX to PCS at 12:1.
     */
    static final String DATA = """
            data bos_org [{"id":100,"number":"O100","name":"总部","fispurchase":true,"fissale":true},\
            {"id":101,"number":"O101","name":"分厂","fispurchase":true},{"id":102,"number":"O102","name":"门店","fissale":true}]
            data bd_measureunits [{"id":1,"number":"PCS","name":"个"},{"id":2,"number":"BOX","name":"箱"},{"id":3,"number":"KG","name":"千克"}]
            data bd_material [{"id":1,"number":"M01","name":"螺钉","baseunit":1,"enablepur":true,"enablesale":true,"suite":true,"enableinspect":false},\
            {"id":2,"number":"M02","name":"服务","baseunit":1},\
            {"id":3,"number":"M03","name":"螺母","baseunit":3,"enablepur":true,"enablesale":true,"enableinspect":true},\
            {"id":4,"number":"M04","name":"垫圈","baseunit":1,"enable":"0","enablepur":true,"enablesale":true}]
            data bd_measureunitconv [{"material":1,"srcunit":2,"desunit":1,"converttype":"1","numerator":12,"denominator":1}]
            user 1001
            """;

    @Test
    void importKeepsRowsOfPurchasableMaterialsAndConvertsTheirQuantitiesToTheBaseUnit() {
        // Row 0 is in BOX at 12 PCS each, so maxbillqty 10 becomes 120, minbillqty 2 becomes 24,
        // and packingqty 1 becomes 12. Row 1 is already in the base unit, so 3 stays 3, and the
        // strings "true" and "5" are accepted as values. Row 2 is M03 in its own base unit KG and
        // keeps the given minbillbaseqty of 7.
        String out = ScriptHost.run(DATA + """
                import bd_materialpurchaseinfo [{"createorg":{"number":"O100"},"masterid":{"number":"M01"},"purchaseunit":{"number":"BOX"},\
                "minbillqty":2,"maxbillqty":10,"packingqty":1},{"masterid":{"number":"M01"},"purchaseunit":{"number":"PCS"},"minbillqty":3,\
                "iscontrolday":true,"receivedayup":2,"iscontrolqty":"true","receiverateup":"5"},\
                {"masterid":{"number":"M03"},"purchaseunit":{"number":"KG"},"minbillbaseqty":7}]
                open bd_materialpurchaseinfo 1
                show
                open bd_materialpurchaseinfo 2
                show
                open bd_materialpurchaseinfo 3
                show
                """);
        assertTrue(out.startsWith("saved: bd_materialpurchaseinfo 1\nsaved: bd_materialpurchaseinfo 2\nsaved: bd_materialpurchaseinfo 3\n"), out);
        assertTrue(out.contains("value: purchaseunit = BOX\nvalue: baseunit = PCS\n") && out.contains("value: maxbillqty = 10\n"
                + "value: maxbillbaseqty = 120\nvalue: minbillqty = 2\nvalue: minbillbaseqty = 24\nvalue: packingqty = 1\n"
                + "value: packingbaseqty = 12\n"), out);
        assertTrue(out.contains("value: maxbillqty = 0\nvalue: maxbillbaseqty = 0\nvalue: minbillqty = 3\nvalue: minbillbaseqty = 3\n"
                + "value: packingqty = 0\nvalue: packingbaseqty = 0\nvalue: iscontrolqty = true\nvalue: receiverateup = 5\n"), out);
        assertTrue(out.contains("value: purchaseunit = KG\nvalue: baseunit = KG\n") && out.contains("value: minbillbaseqty = 7\n"), out);
    }

    @Test
    void aRejectedRowGetsTheMessageOfEveryCheckItFails() {
        // Every check a row fails adds its own line, and all of row 0's lines come before row 1's.
        // Row 0 gives limits with no control flag and max 3 below min 5. The last row passes and
        // is saved as 1, although it gives 0, "0.00" and max 0 below min 5, so zero values are
        // treated like values not entered.
        assertEquals("error: row 0: 物料编码为【M02】的物料不是可采购物料。\nerror: row 0: 控制时间为否时，不需要录入收货提前天数。\n"
                + "error: row 0: 控制时间为否时，不需要录入收货延迟天数。\nerror: row 0: 控制收货数量为否时，不需要录入收货超收比率(%)。\n"
                + "error: row 0: 控制收货数量为否时，不需要录入收货欠收比率(%)。\nerror: row 0: 最大订单量应大于等于最小订单量，请修改。\n"
                + "error: row 1: 物料编码为【M04】的物料不是可采购物料。\n"
                + "error: row 2: 计量单位编码【KG】不是物料编码【M01】的可用计量单位。\n"
                + "error: row 3: 计量单位编码【XX】不是物料编码【M01】的可用计量单位。\n"
                + "saved: bd_materialpurchaseinfo 1\n",
                ScriptHost.run(DATA + """
                        import bd_materialpurchaseinfo [{"masterid":{"number":"M02"},"receivedayup":1,"receivedaydown":"2",\
                        "receiverateup":1.5,"receiveratedown":"0.1","maxbillqty":3,"minbillqty":5},{"masterid":{"number":"M04"}},\
                        {"masterid":{"number":"M01"},"purchaseunit":{"number":"KG"}},{"masterid":{"number":"M01"},"purchaseunit":{"number":"XX"}},\
                        {"masterid":{"number":"M01"},"purchaseunit":{"number":"PCS"},"receivedayup":0,"receiverateup":"0.00","maxbillqty":0,"minbillqty":5}]
                        """));
    }

    @Test
    void theOrgMustBeAPurchaseOrgWhereTheUserMayAddOnceTheUserMayAddInAnyPurchaseOrg() {
        // The same three rows name the org by number, by name and by id, so the check must resolve
        // all three forms.
        String rows = """
                import bd_materialpurchaseinfo [{"createorg":{"number":"O100"},"masterid":{"number":"M01"},"purchaseunit":{"number":"PCS"}},\
                {"createorg":{"name":"门店"},"masterid":{"number":"M01"},"purchaseunit":{"number":"PCS"}},\
                {"createorg":{"id":101},"masterid":{"number":"M01"},"purchaseunit":{"number":"PCS"}}]
                """;
        // The perm lines grant user 1001 the given permission item on the listed org ids or on
        // all. Here the grant covers only org 102, which is not a purchase org, so no row is
        // checked and all three are saved.
        assertEquals("saved: bd_materialpurchaseinfo 1\nsaved: bd_materialpurchaseinfo 2\nsaved: bd_materialpurchaseinfo 3\n",
                ScriptHost.run(DATA + "perm 1001 bd_materialpurchaseinfo 47156aff000000ac 102\n" + rows));
        // Once org 100, a purchase org, is granted, the check applies. Row 1's 门店 is not a
        // purchase org and row 2's org 101 is not granted, and each error names the org as the row
        // gave it.
        assertEquals("saved: bd_materialpurchaseinfo 1\nerror: row 1: 采购组织【门店】不在用户权限范围内。\n"
                + "error: row 2: 采购组织【101】不在用户权限范围内。\n",
                ScriptHost.run(DATA + "perm 1001 bd_materialpurchaseinfo 47156aff000000ac 100 102\n" + rows));
        // With the grant on all orgs, only 门店 still fails, and row 2 is saved as the second
        // record.
        assertEquals("saved: bd_materialpurchaseinfo 1\nerror: row 1: 采购组织【门店】不在用户权限范围内。\nsaved: bd_materialpurchaseinfo 2\n",
                ScriptHost.run(DATA + "perm 1001 bd_materialpurchaseinfo 47156aff000000ac all\n" + rows));
    }
}
