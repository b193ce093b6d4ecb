/*
 * Exercises the bd_inspect_cfg form: the filters of the material, inspection type and supplier
 * pickers, and the visibility of the exemption panel. It checks that only the special inspection
 * type keeps a row exempt and that a referenced configuration keeps its material locked. It also
 * covers how submit and row deletion clear exemptions and suppliers. DATA is shared with the
 * import and list tests, and STORED adds two configurations plus an inspection bill referring to
 * configuration 6.
 */
package kd.bd.sbd.formplugin.qmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class InspectCfgBillPluginTest {
    /**
     * A backslash at a line end inside the text block joins the next line, so each JSON array
     * stays on one script line.
     */
    static final String DATA = """
            data bos_org [{"id":1,"number":"O1","name":"总部"},{"id":2,"number":"O2","name":"分部"}]
            data bd_material [{"id":11,"number":"M1","name":"螺钉","createorg":1,"enableinspect":true,"configproperties":"1"},\
            {"id":12,"number":"M2","name":"螺母","createorg":1,"enableinspect":false,"configproperties":"1"},\
            {"id":13,"number":"M3","name":"选配件","createorg":1,"enableinspect":true,"configproperties":"3"},\
            {"id":14,"number":"M4","name":"垫片","createorg":2,"enableinspect":true,"configproperties":"2"}]
            data qcp_inspecttype [{"id":1001,"number":"QCP001","name":"专检","domain":"8"},{"id":1002,"number":"PUR001","name":"采购检验","domain":"8"},\
            {"id":1003,"number":"PRD001","name":"生产检验","domain":"8"},{"id":1004,"number":"OTH001","name":"其他","domain":"5"}]
            data bd_supplier [{"id":21,"number":"S1","name":"甲","type":"1","createorg":1,"status":"C"},\
            {"id":22,"number":"S2","name":"乙","type":"4","createorg":1,"status":"C"},{"id":23,"number":"S3","name":"丙","type":"2","createorg":2,"status":"C"}]
            """;
    /** Configuration 5: a purchase row and an exempt special-inspection row with a supplier; 6: referenced by an inspection bill. */
    private static final String STORED = DATA + """
            data bd_inspect_cfg [{"id":5,"number":"C5","createorg":1,"masterid":11,"entryentity":[{"inspecttype":1002},\
            {"inspecttype":1001,"nocheckflag":true}],"entryqcp":[{"supplier":21}]},\
            {"id":6,"number":"C6","createorg":1,"masterid":14,"status":"C","entryentity":[{"inspecttype":1002}]}]
            data qcp_inspectbill {"id":1,"billno":"QC-1","inspectcfg":6}
            """;

    @Test
    void pickersOfferInspectableMaterialsAllowedSuppliersAndUnusedTypes() {
        // Row 0 takes type 1001, so the type picker for row 1 must leave it out.
        String out = ScriptHost.run(DATA + """
                open bd_inspect_cfg
                f7 masterid
                close
                addrow entryentity
                set entryentity.inspecttype 1001 0
                addrow entryentity
                f7 inspecttype 1
                f7 supplier
                """);
        // The material picker keeps inspectable materials whose configproperties is not 3 and has
        // no org condition, so M4 of org 2 is offered.
        assertTrue(out.contains("form: bos_listf7 bd_material\noptions: cmbstandardlst\nnode: 8609760E-EF83-4775-A9FF-CCDEC7C0B689 物料分组\nfilter: enableinspect = 1 and configproperties != 3\n"
                + "row: 11 M1 螺钉\nrow: 14 M4 垫片\n"), out);
        // The excluded ids are the types of all rows, with row 1's empty type counted as 0, and
        // only domain 8 types are offered.
        assertTrue(out.contains("form: bos_listf7 qcp_inspecttype\nfilter: id not in (0,1001) and domain = 8\n"
                + "row: 1002 PUR001 采购检验\nrow: 1003 PRD001 生产检验\n"), out);
        // Only supplier type 4 is filtered out, and S3 of another org still appears.
        assertTrue(out.contains("form: bos_listf7 bd_supplier\nfilter: type != 4\nrow: 21 S1 甲\nrow: 23 S3 丙\n"), out);
    }

    @Test
    void thePanelShowsWhileAnyRowIsExempt() {
        String out = ScriptHost.run(DATA + """
                open bd_inspect_cfg
                addrow entryentity
                set entryentity.inspecttype 1001 0
                set entryentity.nocheckflag true 0
                addrow entryentity
                set entryentity.inspecttype 1001 1
                set entryentity.nocheckflag true 1
                set entryentity.nocheckflag false 0
                set entryentity.nocheckflag false 1
                """);
        // False on open, true when row 0 becomes exempt, true twice more while either row stays
        // exempt, and false once neither is.
        assertEquals("form: bd_inspect_cfg ADDNEW\nvisible: nocheckentrypanel false\nvisible: nocheckentrypanel true\n"
                + "visible: nocheckentrypanel true\nvisible: nocheckentrypanel true\nvisible: nocheckentrypanel false\n", out);
    }

    @Test
    void onlyTheSpecialInspectionTypeKeepsItsRowExempt() {
        // Here the exemption is set before the type, so the type change decides whether it
        // survives.
        String out = ScriptHost.run(DATA + """
                open bd_inspect_cfg
                addrow entryentity
                set entryentity.nocheckflag true 0
                set entryentity.inspecttype 1001 0
                addrow entryentity
                set entryentity.nocheckflag true 1
                set entryentity.inspecttype 1002 1
                show
                """);
        assertTrue(out.contains("row: entryentity[0] inspecttype=QCP001 nocheckflag=true\n"
                + "row: entryentity[1] inspecttype=PUR001 nocheckflag=false\n"), out);
    }

    @Test
    void aStoredConfigurationShowsItsPanelAndMaterialUnchanged() {
        // Configuration 5 has an exempt row, so the panel shows on open; it is not referenced, so
        // masterid stays enabled.
        String out = ScriptHost.run(STORED + "open bd_inspect_cfg 5\nshow\n");
        assertTrue(out.startsWith("form: bd_inspect_cfg EDIT 5\nvisible: nocheckentrypanel true\n"), out);
        assertTrue(out.contains("value: masterid = M1\nvalue: material = M1\n"), out);
        assertTrue(out.endsWith("changed: false\n"), out);
        assertFalse(out.contains("enable: masterid"), out);
    }

    @Test
    void aReferencedConfigurationLocksItsMaterialAlsoAfterUnaudit() {
        // The inspection bill that refers to 6 keeps masterid disabled on open, and again after
        // unaudit resets the status to A.
        String out = ScriptHost.run(STORED + "open bd_inspect_cfg 6\nop unaudit\n");
        assertEquals("form: bd_inspect_cfg EDIT 6\nenable: masterid false\nvisible: nocheckentrypanel false\n"
                + "saved: bd_inspect_cfg 6 status A\nenable: masterid false\nvisible: nocheckentrypanel false\n", out);
    }

    @Test
    void submitClearsTheExemptionsOnlyWhenNoSupplierIsGiven() {
        // The first submit keeps supplier S1. Replacing it with an empty supplier row leaves no
        // supplier, so the second submit clears the exemption and hides the panel before saving.
        String out = ScriptHost.run(STORED + """
                open bd_inspect_cfg 5
                op submit
                delrow entryqcp 0
                addrow entryqcp
                op submit
                show
                """);
        assertTrue(out.contains("saved: bd_inspect_cfg 5 status B\nvisible: nocheckentrypanel false\nsaved: bd_inspect_cfg 5 status B\n"), out);
        assertTrue(out.contains("row: entryentity[1] inspecttype=QCP001 nocheckflag=false\n"), out);
    }

    @Test
    void deletingTheSpecialInspectionRowDropsTheSuppliersAndThePanel() {
        // Row 0 is the purchase row, and deleting it keeps the supplier; the second deletion
        // removes the special inspection row.
        String out = ScriptHost.run(STORED + """
                open bd_inspect_cfg 5
                select entryentity 0
                op deleteentryfns
                show
                select entryentity 0
                op deleteentryfns
                show
                """);
        assertTrue(out.startsWith("form: bd_inspect_cfg EDIT 5\nvisible: nocheckentrypanel true\nvisible: nocheckentrypanel true\n"), out);
        // After the second deletion the panel is reported visible once more and then hidden, and
        // the form stays changed with status A.
        assertTrue(out.contains("row: entryentity[0] inspecttype=QCP001 nocheckflag=true\nrow: entryqcp[0] supplier=S1\nchanged: true\n"
                + "visible: nocheckentrypanel true\nvisible: nocheckentrypanel false\n"), out);
        assertTrue(out.endsWith("value: status = A\nchanged: true\n"), out);
    }
}
