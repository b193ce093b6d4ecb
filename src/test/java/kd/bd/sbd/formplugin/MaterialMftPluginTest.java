/*
 * Runs scripted sessions of the manufacturing-info form bd_materialmftinfo through ScriptHost and
 * checks the printed transcript. The tests cover the defaults taken when the form is opened from a
 * material, the plan-scope rows loaded from relation msplan_matplanscop, how clearing one entry
 * field clears the fields after it, and the F7 picker filters and refusals. They also cover saving
 * the rows back to the relation. Each script is appended to the shared data, and tests built on
 * SHOWN start from record 91 with its two plan-scope rows already present.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialMftPluginTest {
    /**
     * Reuses the data set of MaterialMftInfoPluginTest, so both suites work on the same orgs,
     * materials, warehouses, locations and relation records.
     */
    private static final String DATA = MaterialMftInfoPluginTest.DATA;
    /**
     * Record 91 is opened straight after the data loads; its rows are read from relation 61, the
     * relation the save test later reopens.
     */
    private static final String SHOWN = DATA + "open bd_materialmftinfo 91\n";
    /**
     * ROW0 and ROW1 are the show-output prefixes of the two plan-scope rows (scope ids 51 and 52);
     * the assertions append the remaining fields, so a wrong scope or a wrong value both fail.
     */
    private static final String ROW0 = "row: entry[0] entry_planscope_name=华东 entry_planscopeid=51 ";
    private static final String ROW1 = "row: entry[1] entry_planscope_name=华南 entry_planscopeid=52 ";

    @Test
    void newRecordFromAMaterialTakesTheUnitsAndTheMaterialGiven() {
        // The open parameters act like a call from a material: materialid 11 becomes both masterid
        // and material (M1), useorg 2 fills createorg and useorg (O2), and unit ids 2 and 3 land
        // in mftunit (BOX) and minbatchunit (KG).
        String out = ScriptHost.run(DATA + """
                open bd_materialmftinfo {"openFromMaterial":true,"materialid":11,"useorg":2,"baseunit":2,"minbatchunit":3}
                show
                """);
        assertTrue(out.contains("value: masterid = M1\nvalue: material = M1\nvalue: createorg = O2\nvalue: useorg = O2\n"), out);
        assertTrue(out.contains("value: mftunit = BOX\n") && out.contains("value: minbatchunit = KG\n"), out);
    }

    @Test
    void shownRecordFillsItsPlanScopeRowsFromTheRelation() {
        // Row 1 ends with an empty in-storage shipping and is_used false, and the trailing
        // "changed: false" requires that filling the rows does not mark the form as modified.
        String out = ScriptHost.run(SHOWN + "show\n");
        assertTrue(out.contains(ROW0 + "entry_supplier_org=O3 entry_supplier_warehouse=W1 entry_supplier_shipping=L1 "
                + "entry_in_storage_org=O3 entry_storage_warehouse=W1 entry_in_storage_shipping=L2 entry_is_used=true\n"
                + ROW1 + "entry_supplier_org=O4 entry_supplier_warehouse=W3 entry_supplier_shipping=L3 "
                + "entry_in_storage_org=O3 entry_storage_warehouse=W2 entry_in_storage_shipping= entry_is_used=false\nchanged: false"), out);
    }

    @Test
    void clearingAnEntryOrgOrWarehouseClearsWhatDependsOnIt() {
        // The last argument of set is the row index. On row 0, clearing the supplier org clears
        // its warehouse and shipping, and clearing the storage warehouse clears only the
        // in-storage shipping. On row 1, clearing the supplier warehouse clears only its shipping,
        // and clearing the in-storage org clears the warehouse and shipping after it.
        String out = ScriptHost.run(SHOWN + """
                set entry_supplier_org null 0
                set entry_storage_warehouse null 0
                set entry_supplier_warehouse null 1
                set entry_in_storage_org null 1
                show
                """);
        assertTrue(out.contains(ROW0 + "entry_supplier_org= entry_supplier_warehouse= entry_supplier_shipping= "
                + "entry_in_storage_org=O3 entry_storage_warehouse= entry_in_storage_shipping= "), out);
        assertTrue(out.contains(ROW1 + "entry_supplier_org=O4 entry_supplier_warehouse= entry_supplier_shipping= "
                + "entry_in_storage_org= entry_storage_warehouse= entry_in_storage_shipping= "), out);
    }

    @Test
    void pickingAMaterialOnANewRecordTakesItsPlannedMaterialAttribute() {
        // On a new record with createorg 2, picking material 11 sets materialattr to 10040; on
        // existing record 12 the same pick leaves it empty, and 10030 may appear nowhere in the
        // output.
        String out = ScriptHost.run(DATA + """
                open bd_materialmftinfo
                set createorg 2
                set masterid 11
                show
                open bd_materialmftinfo 12
                set masterid 11
                show
                """);
        assertTrue(out.contains("value: materialattr = 10040\n") && out.contains("value: materialattr = \n"), out);
        assertFalse(out.contains("10030"), out);
    }

    @Test
    void changingTheStorageWarehouseKeepsTheMaterialAttributeAPersonEntered() {
        // The hand-entered 10050 must survive a later storage-warehouse change on row 0, so that
        // change may not overwrite materialattr.
        String out = ScriptHost.run(DATA + """
                open bd_materialmftinfo
                set createorg 2
                set masterid 11
                set materialattr 10050
                addrow entry
                set entry_storage_warehouse 21 0
                show
                """);
        assertTrue(out.contains("value: materialattr = 10050\n"), out);
    }

    @Test
    void supplierOrgPickerOffersTheInventoryOrgsOfTheCreateOrg() {
        // On record 91 the supplier-org picker is filtered to ids 3, 4 and 2 and lists O2, O3 and
        // O4; on record 12 it opens with no filter line and lists O1.
        String out = ScriptHost.run(SHOWN + "f7 entry_supplier_org 0\nopen bd_materialmftinfo 12\naddrow entry\nf7 entry_supplier_org 0\n");
        assertTrue(out.contains("\nform: bos_listf7 bos_org\nfilter: id in (3,4,2)\nrow: 2 O2 工厂\nrow: 3 O3 仓储中心\nrow: 4 O4 分仓\n"), out);
        assertTrue(out.contains("\nform: bos_listf7 bos_org\nrow: 1 O1 总部\n"), out);
    }

    @Test
    void entryWarehousePickersNeedTheSupplierOrgOrThePlanScope() {
        // The row 1 supplier-warehouse picker is limited to W3 (id 23), and the row 0
        // storage-warehouse picker to W1 and W3. After row 1's supplier org is cleared, and on new
        // row 2 with no plan scope, each picker is cancelled with an error instead of opening.
        String out = ScriptHost.run(SHOWN + """
                f7 entry_supplier_warehouse 1
                f7 entry_storage_warehouse 0
                set entry_supplier_org null 1
                f7 entry_supplier_warehouse 1
                addrow entry
                f7 entry_storage_warehouse 2
                """);
        assertTrue(out.contains("\nform: bos_listf7 bd_warehouse\nfilter: id in (23)\nrow: 23 W3 分仓库\n"), out);
        assertTrue(out.contains("\nform: bos_listf7 bd_warehouse\nfilter: id in (21,23)\nrow: 21 W1 原料库\nrow: 23 W3 分仓库\n"), out);
        assertTrue(out.contains("error: 请先选择供货组织。\ncancel: f7 entry_supplier_warehouse\n"
                + "error: 请先填写计划范围。\ncancel: f7 entry_storage_warehouse\n"), out);
    }

    @Test
    void shippingPickersOfferTheLocationsOfTheirWarehouse() {
        // Row 0's supplier-shipping picker lists locations 31 and 32. Row 1's storage warehouse
        // has no locations, so its picker opens with filter id in (0) and no rows. Once either
        // warehouse is cleared, the matching picker is cancelled with an error.
        String out = ScriptHost.run(SHOWN + """
                f7 entry_supplier_shipping 0
                f7 entry_in_storage_shipping 1
                set entry_supplier_warehouse null 0
                f7 entry_supplier_shipping 0
                set entry_storage_warehouse null 1
                f7 entry_in_storage_shipping 1
                """);
        assertTrue(out.contains("\nform: bos_listf7 bd_location\nfilter: id in (31,32)\nrow: 31 L1 一区\nrow: 32 L2 二区\n"
                + "form: bos_listf7 bd_location\nfilter: id in (0)\nerror: 请先选择供货仓库。\ncancel: f7 entry_supplier_shipping\n"
                + "error: 请先选择入库仓库。\ncancel: f7 entry_in_storage_shipping\n"), out);
    }

    @Test
    void saveWritesThePlanScopeRowsBackToTheRelation() {
        // The relation is saved before the record, and the record save carries appnumber=sbd. On
        // reopening relation 61, the entry fields appear under the relation's own names
        // (start_useing, supplier_*, in_storage_*); row 0 keeps its cleared supplier fields empty.
        String out = ScriptHost.run(SHOWN + """
                set entry_supplier_org null 0
                set entry_is_used true 1
                op save
                open msplan_matplanscop 61
                show
                """);
        assertTrue(out.contains("saved: msplan_matplanscop 61\noption: save appnumber=sbd\nsaved: bd_materialmftinfo 91\n"), out);
        assertTrue(out.contains("row: entrymatplanscop[0] planscope=PS1 ") && out.contains("start_useing=true supplier_org= "
                + "supplier_warehouse= supplier_shipping= in_storage_org=O3 in_storage_warehouse=W1 in_storage_shipping=L2\n"), out);
        assertTrue(out.contains("row: entrymatplanscop[1] planscope=PS2 ") && out.contains("start_useing=true supplier_org=O4 "
                + "supplier_warehouse=W3 supplier_shipping=L3 in_storage_org=O3 in_storage_warehouse=W2 in_storage_shipping=\n"), out);
    }

    @Test
    void failedRelationSaveCancelsTheSave() {
        // The replaced relation 61 has a second row without an operator, so its save fails on
        // submit. The error gives the 1-based row and the field message, and nothing is saved and
        // no submit option is applied.
        String out = ScriptHost.run(SHOWN + """
                data msplan_matplanscop {"id":61,"createorg":2,"material":11,"entrymatplanscop":[{"planscope":51,"operator":1},{"planscope":52}]}
                op submit
                """);
        assertTrue(out.contains("error: 物料与计划范围关系表同步修改失败：\n计划范围第2行：计划员 必须录入。\n"), out);
        assertFalse(out.contains("saved:") || out.contains("option: submit"), out);
    }

    @Test
    void saveWithoutItsRelationSavesTheRecord() {
        // With relation 61 deleted, no relation save appears between the close and the save
        // option, yet record 91 is still saved.
        String out = ScriptHost.run(SHOWN + """
                open msplan_matplanscop 61
                op delete
                close
                op save
                """);
        assertTrue(out.contains("closed: msplan_matplanscop\noption: save appnumber=sbd\nsaved: bd_materialmftinfo 91\n"), out);
    }
}
