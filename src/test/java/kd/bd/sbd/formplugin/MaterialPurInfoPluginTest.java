/*
 * Runs scripted sessions of the purchase-info form bd_materialpurchaseinfo. The tests check the
 * material picker filter and unit pickers limited to the chosen material's units, and what
 * changing the material resets. They check how each purchase-unit quantity is converted into a
 * base-unit quantity and rounded to the unit's precision when the unit changes. They also check
 * the error for a unit with no conversion and the clearing of receive limits when their control
 * flag is unticked. DATA is reused by both list tests.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialPurInfoPluginTest {
    /**
     * Only M01 and M03 pass the picker filter for org 100: M02 has configproperties 3, M04 is in
     * status A, and M05 belongs to org 101. M01 converts BOX to PCS with type "1" at 12 and KG to
     * PCS with type "2" at 50. BOX has precision 2 and KG precision 3.
     */
    static final String DATA = """
            data bos_org [{"id":100,"number":"O100","name":"总部"},{"id":101,"number":"O101","name":"分厂"}]
            data bd_measureunits [{"id":1,"number":"PCS","name":"个"},{"id":2,"number":"BOX","name":"箱","precision":2,"precisionaccount":"2"},\
            {"id":3,"number":"KG","name":"千克","precision":3,"precisionaccount":"3"},{"id":4,"number":"DOZ","name":"打"}]
            data bd_material [{"id":1,"number":"M01","name":"螺钉","baseunit":1,"createorg":100,"status":"C","enablepur":true,"enablesale":true,"configproperties":"1"},\
            {"id":2,"number":"M02","name":"安装服务","baseunit":1,"createorg":100,"status":"C","enablepur":true,"enablesale":true,"configproperties":"3"},\
            {"id":3,"number":"M03","name":"螺母","baseunit":3,"createorg":100,"status":"C","enablepur":true,"configproperties":"1"},\
            {"id":4,"number":"M04","name":"垫圈","baseunit":1,"createorg":100,"status":"A","enablepur":true,"enablesale":true},\
            {"id":5,"number":"M05","name":"铆钉","baseunit":1,"createorg":101,"status":"C","enablepur":true,"enablesale":true}]
            data bd_measureunitconv [{"material":1,"srcunit":2,"desunit":1,"converttype":"1","numerator":12,"denominator":1},\
            {"material":1,"srcunit":3,"desunit":1,"converttype":"2","numerator":50,"denominator":1}]
            """;

    @Test
    void theMaterialF7OffersAuditedPurchasableGoodsOfTheCreateOrgAndTheUnitF7sTheMaterialsUnits() {
        // The material picker filters on the purchase, enable and status flags plus createorg 100,
        // and it lists M01 and M03. The unit picker is cancelled with a tip until a material is
        // set. For M01, purchaseunit offers units 1 and 2, but purchasepriceunit also offers 3,
        // the unit with the type "2" conversion.
        String out = ScriptHost.run(DATA + """
                open bd_materialpurchaseinfo
                set createorg 100
                f7 masterid
                close
                f7 purchaseunit
                set masterid 1
                f7 purchaseunit
                f7 purchasepriceunit
                """);
        assertTrue(out.endsWith("form: bos_listf7 bd_material\noptions: cmbstandardlst\nnode: 8609760E-EF83-4775-A9FF-CCDEC7C0B689 物料分组\nfilter: enablepur = true and enable = true and status = C"
                + " and configproperties != 3 and createorg = 100\nrow: 1 M01 螺钉\nrow: 3 M03 螺母\nclosed: bos_listf7\n"
                + "tip: 请先录入物料。\ncancel: f7 purchaseunit\n"
                + "form: bos_listf7 bd_measureunits\nfilter: id in (1,2)\nrow: 1 PCS 个\nrow: 2 BOX 箱\n"
                + "form: bos_listf7 bd_measureunits\nfilter: id in (1,2,3)\nrow: 1 PCS 个\nrow: 2 BOX 箱\nrow: 3 KG 千克\n"), out);
    }

    @Test
    void aMaterialGivesItsBaseUnitToAllUnitsAndZeroesTheQuantities() {
        // Loading record 7 shows its stored values and leaves the form unchanged. Switching to M03
        // sets all three units to KG, empties the org, creator and time fields, sets status to A,
        // and zeroes the quantities. Clearing the material empties the units too.
        String out = ScriptHost.run(DATA + """
                data bd_materialpurchaseinfo {"id":7,"masterid":1,"purchaseunit":2,"purchasepriceunit":2,"baseunit":1,"maxbillqty":2,"maxbillbaseqty":24}
                open bd_materialpurchaseinfo 7
                show
                set masterid 3
                show
                set masterid null
                show
                """);
        assertTrue(out.contains("value: material = M01\n") && out.contains("value: maxbillbaseqty = 24\n")
                && out.contains("changed: false\n"), out);
        assertTrue(out.contains("value: masterid = M03\nvalue: createorg = \nvalue: useorg = \nvalue: showcreateorg = \n"
                + "value: ctrlstrategy = \nvalue: purchaseunit = KG\nvalue: baseunit = KG\nvalue: status = A\nvalue: creator = \n"
                + "value: createtime = \nvalue: material = M03\nvalue: purchasepriceunit = KG\nvalue: maxbillqty = 0\n"
                + "value: maxbillbaseqty = 0\n"), out);
        assertTrue(out.contains("value: masterid = \nvalue: createorg = \nvalue: useorg = \nvalue: showcreateorg = \n"
                + "value: ctrlstrategy = \nvalue: purchaseunit = \nvalue: baseunit = \nvalue: status = A\nvalue: creator = \n"
                + "value: createtime = \nvalue: material = \nvalue: purchasepriceunit = \n"), out);
    }

    @Test
    void aQuantityInThePurchaseUnitIsConvertedIntoTheBaseUnitAndRoundedWhenTheUnitChanges() {
        // Before a material is set, a quantity only brings a tip. In BOX (12) the quantities
        // become 3 to 36, 0.5 to 6, and 1.2345 to 14.814. Switching to KG rounds packingqty to 3
        // places, 1.235, and converts it at 50 to 61.75. Going back to BOX rounds to 2 places,
        // 1.23, which at 12 gives 14.76.
        String out = ScriptHost.run(DATA + """
                open bd_materialpurchaseinfo
                set maxbillqty 5
                set masterid 1
                set purchaseunit 2
                set maxbillqty 3
                set minbillqty 0.5
                set packingqty 1.2345
                show
                set purchaseunit 3
                show
                set purchaseunit 2
                show
                """);
        assertTrue(out.contains("tip: 请先录入物料。\n"), out);
        assertTrue(out.contains("value: maxbillqty = 3\nvalue: maxbillbaseqty = 36\nvalue: minbillqty = 0.5\n"
                + "value: minbillbaseqty = 6\nvalue: packingqty = 1.2345\nvalue: packingbaseqty = 14.814\n"), out);
        assertTrue(out.contains("value: packingqty = 1.235\nvalue: packingbaseqty = 61.75\n"), out);
        assertTrue(out.contains("value: packingqty = 1.23\nvalue: packingbaseqty = 14.76\n"), out);
    }

    @Test
    void aQuantityInAUnitWithoutConversionIsRefused() {
        // M01 has no conversion from DOZ, so a quantity in DOZ is refused, and the error names
        // both unit numbers.
        String out = ScriptHost.run(DATA + """
                open bd_materialpurchaseinfo
                set masterid 1
                set purchaseunit 4
                set maxbillqty 2
                """);
        assertTrue(out.endsWith("error: 物料没有计量单位DOZ到PCS的换算关系。\n"), out);
    }

    @Test
    void untickingQuantityOrDateControlClearsItsLimits() {
        // Unticking iscontrolqty zeroes only the two rate limits and leaves the day limits at 3
        // and 2. Unticking iscontrolday then zeroes the day limits.
        String out = ScriptHost.run(DATA + """
                open bd_materialpurchaseinfo
                set iscontrolqty true
                set receiverateup 10
                set receiveratedown 5
                set iscontrolday true
                set receivedayup 3
                set receivedaydown 2
                set iscontrolqty false
                show
                set iscontrolday false
                show
                """);
        assertTrue(out.contains("value: iscontrolqty = false\nvalue: receiverateup = 0\nvalue: receiveratedown = 0\n"
                + "value: iscontrolday = true\nvalue: receivedayup = 3\nvalue: receivedaydown = 2\n"), out);
        assertTrue(out.contains("value: iscontrolday = false\nvalue: receivedayup = 0\nvalue: receivedaydown = 0\n"), out);
    }
}
