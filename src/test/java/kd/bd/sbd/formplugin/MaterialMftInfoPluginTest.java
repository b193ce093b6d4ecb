/*
 * Drives the manufacturing info form through ScriptHost and checks its pickers and field
 * reactions. Covered are the query version permission; the material, unit, org, warehouse,
 * location and BOM rule F7 filters; values a chosen material fills in; clearing of warehouses and
 * locations when their parent changes; minimum batch requirements; and the state of new and stored
 * records. DATA links orgs through relation rows, starts warehouses per org and ties plan scopes
 * to warehouses. NEW opens an empty form, and LIST heads every F7 list form in the output.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialMftInfoPluginTest {
    /**
     * Relation rows lead from org 2 in view 04 to orgs 3 and 4 in view 05, and from org 1 in view
     * 10 to orgs 3 and 2. Org 5 names company 1, org 6 has no company, and only org 1 is an
     * accounting org.
     */
    static final String DATA = """
            data bos_org [{"id":1,"number":"O1","name":"总部","fisaccounting":true,"masterid":1},{"id":2,"number":"O2","name":"工厂","fisinventory":true,"masterid":2},{"id":3,"number":"O3","name":"仓储中心","fisinventory":true,"masterid":3},{"id":4,"number":"O4","name":"分仓","fisinventory":true,"masterid":4},{"id":5,"number":"O5","name":"分厂","masterid":5,"company":1},{"id":6,"number":"O6","name":"独立厂","masterid":6}]
            data bos_orgrelation [{"fromorg":2,"fromview":"04","toorg":3,"toview":"05"},{"fromorg":2,"fromview":"04","toorg":4,"toview":"05"},{"fromorg":1,"fromview":"10","toorg":3,"toview":"05"},{"fromorg":1,"fromview":"10","toorg":2,"toview":"04"}]
            data bos_user [{"id":1,"number":"U1","name":"张三"},{"id":2,"number":"U2","name":"李四"}]
            data bd_measureunits [{"id":1,"number":"PCS","name":"个"},{"id":2,"number":"BOX","name":"箱"},{"id":3,"number":"KG","name":"千克"}]
            data bd_material [{"id":11,"number":"M1","name":"螺钉","baseunit":1,"enableproduct":true,"status":"C","createorg":2,"masterid":11,"configproperties":"1"},{"id":12,"number":"M2","name":"螺母","baseunit":1,"status":"C","createorg":2,"masterid":12},{"id":13,"number":"M3","name":"特征","baseunit":1,"enableproduct":true,"status":"C","createorg":2,"masterid":13,"configproperties":"3"},{"id":14,"number":"M4","name":"垫片","enableproduct":true,"status":"C","createorg":2,"masterid":14}]
            data bd_measureunitconv [{"material":11,"srcunit":2,"desunit":1,"converttype":"1","numerator":10,"denominator":1},{"material":11,"srcunit":3,"desunit":1,"converttype":"2","numerator":5,"denominator":1}]
            data bd_location [{"id":31,"number":"L1","name":"一区"},{"id":32,"number":"L2","name":"二区"},{"id":33,"number":"L3","name":"三区"}]
            data bd_warehouse [{"id":21,"number":"W1","name":"原料库","isopenlocation":true,"masterid":21,"entryentity":[{"location":31},{"location":32}]},{"id":22,"number":"W2","name":"成品库","masterid":22},{"id":23,"number":"W3","name":"分仓库","isopenlocation":true,"masterid":23,"entryentity":[{"location":33}]}]
            data im_warehousesetup [{"org":3,"warehouse":21,"initstatus":"B","startstatus":"B"},{"org":3,"warehouse":22,"initstatus":"A"},{"org":4,"warehouse":23,"initstatus":"B","startstatus":"B"},{"org":3,"warehouse":23,"initstatus":"B","startstatus":"A"}]
            data bd_bomversionrule_new [{"id":41,"number":"R1","name":"标准","multype":",A,B,","isdefault":true},{"id":42,"number":"R2","name":"工艺","multype":",B,"}]
            data msplan_planscope [{"id":51,"number":"PS1","name":"华东","masterid":51},{"id":52,"number":"PS2","name":"华南","masterid":52}]
            data msplan_planscope_whs [{"createorg":2,"planscope":51,"warehouse":21},{"createorg":2,"planscope":51,"warehouse":23},{"createorg":2,"planscope":52,"warehouse":22}]
            data bd_materialmftinfo [{"id":91,"number":"M1","name":"螺钉","masterid":11,"createorg":2,"status":"C","mftunit":1},{"id":12,"number":"M2","name":"螺母","masterid":12,"createorg":1}]
            data msplan_matplanscop {"id":61,"createorg":2,"material":11,"entrymatplanscop":[{"planscope":51,"operator":1,"supplier_org":3,"supplier_warehouse":21,"supplier_shipping":31,"in_storage_org":3,"in_storage_warehouse":21,"in_storage_shipping":32,"start_useing":true},{"planscope":52,"operator":2,"supplier_org":4,"supplier_warehouse":23,"supplier_shipping":33,"in_storage_org":3,"in_storage_warehouse":22}]}
            data pdm_manuversion [{"id":71,"number":"V1","createorg":2,"material":91,"status":"C"},{"id":72,"number":"V2","createorg":2,"material":91},{"id":73,"number":"V3","createorg":2,"material":12,"status":"C"}]
            data mpdm_materialplan [{"id":81,"material":11,"createorg":2,"status":"C","materialattr":"10040"},{"id":82,"material":11,"createorg":1,"status":"C","materialattr":"10030"}]
            """;
    static final String NEW = DATA + "open bd_materialmftinfo\n";
    /**
     * The leading newline anchors each match to the end of the line before it.
     */
    static final String LIST = "\nform: bos_listf7 ";

    @Test
    void queryVersionChecksThePermissionAndOpensTheVersionsOfTheRecord() {
        // Record 91 is created in org 2, so neither no grant nor a grant for org 3 lets user 1
        // query. The grant for org 2 lists V1 alone, as V2 has no status and V3 is for record 12.
        String out = ScriptHost.run(DATA + """
                open bd_materialmftinfo 91
                op queryversion
                perm 1 pdm_manuversion 47150e89000000ac 3
                op queryversion
                perm 1 pdm_manuversion 47150e89000000ac 2
                op queryversion
                """);
        assertTrue(out.contains("tip: 您没有组织:[工厂]的生产版本查看权限。\noption: queryversion appnumber=sbd\n"
                + "tip: 您没有组织:[工厂]的生产版本查看权限。\noption: queryversion appnumber=sbd" + LIST + "pdm_manuversion\n"
                + "filter: createorg.id = 2 and material.id = 91 and status = C and enable = 1\nrow: 71 V1 \n"), out);
        assertFalse(out.contains("row: 72") || out.contains("row: 73"), out);
    }

    @Test
    void materialPickerOffersProducibleAuditedMaterialsOfTheCreateOrgButNoFeatures() {
        // M2 lacks enableproduct and M3 has config property 3, so only M1 and M4 are listed.
        String out = ScriptHost.run(NEW + "set createorg 2\nf7 masterid\nclose\n");
        assertTrue(out.contains(LIST + "bd_material\noptions: cmbstandardlst\nnode: 8609760E-EF83-4775-A9FF-CCDEC7C0B689 物料分组\n"
                + "filter: enableproduct = true and enable = true and status = C and createorg = 2 "
                + "and configproperties <> 3\nrow: 11 M1 螺钉\nrow: 14 M4 垫片\n"), out);
    }

    @Test
    void unitPickersNeedTheMaterialAndOfferItsFixedConversions() {
        // Without a material the mftunit F7 cancels. For M1 mftunit offers only BOX and
        // minbatchunit offers PCS and BOX; once mftunit is cleared, the minbatchunit F7 cancels
        // with the production unit tip.
        String out = ScriptHost.run(NEW + """
                f7 mftunit
                set masterid 11
                f7 mftunit
                f7 minbatchunit
                set mftunit null
                f7 minbatchunit
                """);
        assertTrue(out.contains("tip: 请先录入物料。\ncancel: f7 mftunit" + LIST + "bd_measureunits\nfilter: id in (2)\nrow: 2 BOX 箱"
                + LIST + "bd_measureunits\nfilter: id in (1,2)\nrow: 1 PCS 个\nrow: 2 BOX 箱\n"
                + "tip: 请检查当前物料的生产计量单位是否正确。\ncancel: f7 minbatchunit\n"), out);
    }

    @Test
    void warehousePickersNeedTheirOrgAndOfferItsStartedWarehouses() {
        // Both pickers cancel until their org is set. Org 3's only setup row with both statuses B
        // is W1, while W2 has no start status and W3 has A; org 4 has W3 with both B.
        String out = ScriptHost.run(NEW + """
                f7 warehouse
                f7 outwarehouse
                set supplyorgunitid 3
                f7 warehouse
                set outstorageunit 4
                f7 outwarehouse
                """);
        assertTrue(out.contains("tip: 请先录入供货组织。\ncancel: f7 warehouse\ntip: 请先录入调出库存组织。\ncancel: f7 outwarehouse"
                + LIST + "bd_warehouse\nfilter: id in (21)\nrow: 21 W1 原料库\n"), out);
        assertTrue(out.contains(LIST + "bd_warehouse\nfilter: id in (23)\nrow: 23 W3 分仓库\n"), out);
    }

    @Test
    void supplyOrgPickerNeedsTheCreateOrgAndOffersItsInventoryOrgs() {
        // Create org 2 yields the filter 3,4,2, the orgs its relations reach plus itself, and the
        // list prints them by id. For create org 1 no filter line is printed and only O1 is
        // listed.
        String out = ScriptHost.run(NEW + """
                f7 supplyorgunitid
                set createorg 2
                f7 supplyorgunitid
                set createorg 1
                f7 supplyorgunitid
                """);
        assertTrue(out.contains("tip: 请先录入生产信息创建组织。\ncancel: f7 supplyorgunitid" + LIST + "bos_org\nfilter: id in (3,4,2)\n"
                + "row: 2 O2 工厂\nrow: 3 O3 仓储中心\nrow: 4 O4 分仓" + LIST + "bos_org\nrow: 1 O1 总部\n"), out);
    }

    @Test
    void receivingOrgPickerOffersTheInventoryOrgsOfTheAccountingOrg() {
        // Create orgs 1, 2 and 5 each get only org 3, the one org that org 1 reaches in view 05,
        // although org 2 also reaches org 4. Org 6, with neither company nor relation, gets a list
        // with no filter showing only O1.
        String out = ScriptHost.run(NEW + """
                set createorg 1
                f7 inwarorg
                set createorg 2
                f7 inwarorg
                set createorg 5
                f7 inwarorg
                set createorg 6
                f7 inwarorg
                """);
        String three = LIST + "bos_org\nfilter: id in (3)\nrow: 3 O3 仓储中心";
        assertTrue(out.contains(three + three + three + LIST + "bos_org\nrow: 1 O1 总部\n"), out);
    }

    @Test
    void finishedGoodsWarehousePickerOffersTheUnfinishedThenTheFinishedWarehousesOfTheOrg() {
        // For inwarorg 3 the filter lists W2, whose setup row has initstatus A, ahead of W1 and
        // W3, whose rows have initstatus B. Org 5 has no setup rows.
        String out = ScriptHost.run(NEW + """
                f7 inwarehouse
                set inwarorg 3
                f7 inwarehouse
                set inwarorg 5
                f7 inwarehouse
                """);
        assertTrue(out.contains("tip: 请先录入入库组织。\ncancel: f7 inwarehouse" + LIST + "bd_warehouse\nfilter: id in (22,21,23)\n"
                + "row: 21 W1 原料库\nrow: 22 W2 成品库\nrow: 23 W3 分仓库\n"), out);
        // The null filter is followed directly by a visible line, so no row is listed.
        assertTrue(out.contains(LIST + "bd_warehouse\nfilter: id in (null,null)\nvisible:"), out);
    }

    @Test
    void locationPickersOfferTheLocationsOfTheirWarehouse() {
        // With no warehouse the location F7 lists every location, and W1's entry rows narrow it to
        // L1 and L2. W2 does not open locations, so inwarelocation stays locked while its F7 still
        // lists all three.
        String out = ScriptHost.run(NEW + """
                f7 location
                set supplyorgunitid 3
                set warehouse 21
                f7 location
                set inwarehouse 22
                f7 inwarelocation
                """);
        String all = "\nrow: 31 L1 一区\nrow: 32 L2 二区\nrow: 33 L3 三区\n";
        assertTrue(out.contains(LIST + "bd_location" + all), out);
        assertTrue(out.contains(LIST + "bd_location\nfilter: id in (31,32)\nrow: 31 L1 一区\nrow: 32 L2 二区\n"), out);
        assertTrue(out.contains("enable: inwarelocation false" + LIST + "bd_location" + all), out);
    }

    @Test
    void bomVersionRulePickerOffersTheRulesOfUseA() {
        String out = ScriptHost.run(NEW + "f7 bomversionrule\n");
        // R2's multype holds only B, so the like filter on A keeps R1 alone.
        assertTrue(out.contains(LIST + "bd_bomversionrule_new\nfilter: multype like %A%\nrow: 41 R1 标准\n"), out);
    }

    @Test
    void pickingAMaterialFillsItsUnitsNameAndNumberAndClearingItEmptiesThem() {
        // The second show still carries M1's number and name beside masterid M4, and after
        // clearing all three print empty. The empty-unit block may come from M4, which has no base
        // unit, or from the clearing.
        String out = ScriptHost.run(NEW + """
                set masterid 11
                show
                set masterid 14
                show
                set masterid null
                show
                """);
        String m1 = "value: number = M1\nvalue: name = 螺钉\nvalue: masterid = M";
        assertTrue(out.contains(m1 + "1\n") && out.contains(m1 + "4\n"), out);
        assertTrue(out.contains("value: mftunit = PCS\nvalue: considerminbatch = false\nvalue: minbatchnum = 0\nvalue: minbatchunit = PCS\n"), out);
        assertTrue(out.contains("value: number = \nvalue: name = \nvalue: masterid = \n"), out);
        assertTrue(out.contains("value: mftunit = \nvalue: considerminbatch = false\nvalue: minbatchnum = 0\nvalue: minbatchunit = \n"), out);
    }

    @Test
    void changingAWarehouseClearsItsLocationAndOpensItWhenTheWarehouseUsesLocations() {
        // W1 opens locations and enables location; W2 does not, so location is locked again and L1
        // is cleared. W3 enables outwarelocation, and clearing outwarehouse locks it.
        String out = ScriptHost.run(NEW + """
                set warehouse 21
                set location 31
                set warehouse 22
                set outwarehouse 23
                set outwarehouse null
                show
                """);
        assertTrue(out.contains("enable: location true\nenable: location false\nenable: outwarelocation true\n"
                + "enable: outwarelocation false\n"), out);
        assertTrue(out.contains("value: warehouse = W2\nvalue: location = \n"), out);
    }

    @Test
    void changingAnOrgClearsItsWarehouse() {
        // A first value counts as a change too: outstorageunit and inwarorg were empty before
        // being set, yet they still clear outwarehouse and inwarehouse, as moving supplyorgunitid
        // from 3 to 4 clears warehouse and location.
        String out = ScriptHost.run(NEW + """
                set supplyorgunitid 3
                set warehouse 21
                set outwarehouse 23
                set inwarehouse 22
                set supplyorgunitid 4
                set outstorageunit 4
                set inwarorg 3
                show
                """);
        assertTrue(out.contains("value: outwarehouse = \nvalue: outwarelocation = \nvalue: supplyorgunitid = O4\n"
                + "value: warehouse = \nvalue: location = \nvalue: inwarorg = O3\nvalue: inwarehouse = \n"), out);
    }

    @Test
    void consideringTheMinimumBatchMakesItsQuantityAndUnitMustInput() {
        // Ticking then unticking prints both requirements on and then off.
        String out = ScriptHost.run(NEW + "set considerminbatch true\nset considerminbatch false\n");
        assertTrue(out.contains("mustinput: minbatchnum true\nmustinput: minbatchunit true\n"
                + "mustinput: minbatchnum false\nmustinput: minbatchunit false\n"), out);
    }

    @Test
    void newRecordLocksTheLocationsAndTakesTheDefaultBomVersionRule() {
        // A new form locks all three location fields in one enable line and takes R1, the only
        // rule marked isdefault.
        String out = ScriptHost.run(NEW + "show\n");
        assertTrue(out.contains("form: bd_materialmftinfo ADDNEW\nenable: location,inwarelocation,outwarelocation false\n"), out);
        assertTrue(out.contains("value: bomversionrule = R1\n"), out);
    }

    @Test
    void shownRecordLocksTheLocationsAndTakesItsMaterialUnchanged() {
        // Record 91 opens with the same lock, prints M1 as both masterid and material, and stays
        // unmodified.
        String out = ScriptHost.run(DATA + "open bd_materialmftinfo 91\nshow\n");
        assertTrue(out.contains("enable: location,inwarelocation,outwarelocation false\nvalue: id = 91\n"), out);
        assertTrue(out.contains("value: masterid = M1\nvalue: material = M1\n") && out.contains("changed: false"), out);
    }
}
