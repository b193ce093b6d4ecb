/*
 * Lists bd_inspect_cfg with one list row per inspection entry row, showing id, number, material,
 * type, exemption flag and a running sequence number. Selecting list row 2, the only entry of C6,
 * and auditing it saves configuration 6 with status C.
 */
package kd.bd.sbd.formplugin.qmc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class InspectCfgListPluginTest {
    @Test
    void theListShowsAndSelectsTheRowsOfTheInspectionEntry() {
        String out = ScriptHost.run(InspectCfgBillPluginTest.DATA + """
                data bd_inspect_cfg [{"id":5,"number":"C5","masterid":11,"entryentity":[{"inspecttype":1002},{"inspecttype":1001,"nocheckflag":true}]},\
                {"id":6,"number":"C6","masterid":14,"entryentity":[{"inspecttype":1002}]}]
                list bd_inspect_cfg
                select billlistap 2
                op audit
                """);
        assertEquals("form: bos_list bd_inspect_cfg\nrow: 5 C5 M1 PUR001 false 1\nrow: 5 C5 M1 QCP001 true 2\n"
                + "row: 6 C6 M4 PUR001 false 3\nsaved: bd_inspect_cfg 6 status C\n", out);
    }
}
