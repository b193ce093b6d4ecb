/*
 * Runs the material sales-info form through ScriptHost scripts and checks the printed transcript.
 * The tests cover the F7 filters for the material and unit fields, what picking a material writes
 * into the record, and how the delivery-day and quantity switches enable, disable and zero their
 * limits. Each test appends commands to the shared fixture text and asserts on the output, mostly
 * with endsWith or contains so that the earlier setup lines do not matter.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialSalesInfoPluginTest {
    /**
     * Shares the purchase-info test's fixture, so both forms are checked against the same
     * materials, groups and units.
     */
    private static final String DATA = MaterialPurInfoPluginTest.DATA;

    @Test
    void theMaterialF7OffersAuditedSalableGoodsOfTheCreateOrgAndTheUnitF7sTheMaterialsUnits() {
        // Before a material is set, both unit F7s are cancelled with a tip. After masterid 1 is
        // set, the sales unit offers units 1 and 2 and the valuation unit offers 1, 2 and 3, so
        // the two lists are expected to differ.
        String out = ScriptHost.run(DATA + """
                open bd_materialsalinfo
                set createorg 100
                f7 masterid
                close
                f7 salesunit
                f7 salesvalunit
                set masterid 1
                f7 salesunit
                f7 salesvalunit
                """);
        // The material filter joins sale-enabled, enabled, status C and configproperties other
        // than 3 with the create org set two commands earlier (100).
        assertTrue(out.endsWith("form: bos_listf7 bd_material\noptions: cmbstandardlst\nnode: 8609760E-EF83-4775-A9FF-CCDEC7C0B689 物料分组\nfilter: enablesale = true and enable = true and status = C"
                + " and configproperties != 3 and createorg = 100\nrow: 1 M01 螺钉\nclosed: bos_listf7\n"
                + "tip: 请先录入物料。\ncancel: f7 salesunit\ntip: 请先录入物料。\ncancel: f7 salesvalunit\n"
                + "form: bos_listf7 bd_measureunits\nfilter: id in (1,2)\nrow: 1 PCS 个\nrow: 2 BOX 箱\n"
                + "form: bos_listf7 bd_measureunits\nfilter: id in (1,2,3)\nrow: 1 PCS 个\nrow: 2 BOX 箱\nrow: 3 KG 千克\n"), out);
    }

    @Test
    void aMaterialGivesItsBaseUnitToBothUnitsAndResetsTheInspections() {
        // Record 8 is loaded with unit 2 and both inspection flags set, so the reset done by the
        // material change can be seen.
        String out = ScriptHost.run(DATA + """
                data bd_materialsalinfo {"id":8,"masterid":1,"salesunit":2,"salesvalunit":2,"isdeliverinspect":true,"isreturninspect":true}
                open bd_materialsalinfo 8
                show
                set masterid 3
                show
                set masterid null
                show
                """);
        // Opening a saved record fills the material display and must leave the form unchanged.
        assertTrue(out.contains("value: material = M01\n") && out.contains("changed: false\n"), out);
        // Switching to material 3 writes its base unit KG into both unit fields, puts status back
        // to A, blanks creator and createtime, and clears both inspection flags.
        assertTrue(out.contains("value: salesunit = KG\nvalue: status = A\nvalue: creator = \nvalue: createtime = \n"
                + "value: material = M03\nvalue: salesvalunit = KG\nvalue: isdeliverinspect = false\nvalue: isreturninspect = false\n"), out);
        // Clearing the material blanks both units while the same status, creator and createtime
        // lines are printed again.
        assertTrue(out.contains("value: salesunit = \nvalue: status = A\nvalue: creator = \nvalue: createtime = \n"
                + "value: material = \nvalue: salesvalunit = \n"), out);
    }

    @Test
    void deliveryDayAndQuantityControlsEnableTheirLimitsAndClearThemWhenOff() {
        // Each switch is turned on, given limits and then turned off, so that the enable and clear
        // effects show in order.
        String out = ScriptHost.run(DATA + """
                open bd_materialsalinfo
                set iscontrolday true
                set deliveradvdays 2
                set deliverdelaydays 3
                set iscontrolday false
                set iscontrolqty true
                set dlivrateceiling 10
                set dlivratefloor 5
                show
                set iscontrolqty false
                show
                """);
        // Turning a switch on enables its two limit fields. Quantity control also enables
        // controlunit.
        assertTrue(out.contains("enable: deliveradvdays,deliverdelaydays true\nenable: deliveradvdays,deliverdelaydays false\n"
                + "enable: dlivrateceiling,dlivratefloor true\nenable: controlunit true\n"), out);
        // After the day switch goes off, its two limits read 0. The quantity limits keep 10 and 5,
        // and controlunit is filled with 1 when quantity control is turned on.
        assertTrue(out.contains("value: iscontrolday = false\nvalue: deliveradvdays = 0\nvalue: deliverdelaydays = 0\n"
                + "value: iscontrolqty = true\nvalue: dlivrateceiling = 10\nvalue: dlivratefloor = 5\nvalue: controlunit = 1\n"), out);
        assertTrue(out.contains("enable: dlivrateceiling,dlivratefloor false\nenable: controlunit false\n"), out);
        // Turning quantity control off zeros both rates and blanks controlunit.
        assertTrue(out.contains("value: iscontrolqty = false\nvalue: dlivrateceiling = 0\nvalue: dlivratefloor = 0\n"
                + "value: controlunit = \n"), out);
    }
}
