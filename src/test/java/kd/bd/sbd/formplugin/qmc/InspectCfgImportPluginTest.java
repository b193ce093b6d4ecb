/*
 * Runs imports of bd_inspect_cfg records and checks which records are saved and which are
 * rejected, and with what message. Error lines carry the 0-based index of the import record, and
 * one record can raise several errors. Saved records get ids from 1 in import order.
 */
package kd.bd.sbd.formplugin.qmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class InspectCfgImportPluginTest {
    /**
     * Builds one import record for org O1 from raw JSON fragments for the entry and supplier
     * arrays; an empty string yields an empty array.
     */
    private static String row(String number, String material, String entries, String suppliers) {
        return "{\"number\":\"" + number + "\",\"createorg\":{\"number\":\"O1\"},\"masterid\":{\"number\":\"" + material
                + "\"},\"entryentity\":[" + entries + "],\"entryqcp\":[" + suppliers + "]}";
    }

    @Test
    void importKeepsValidConfigurationsWithTheirSuppliersAndRejectsTheOthers() {
        // I1 is valid. I2 has an exempt row without a type, an exempt purchase row and a repeated
        // purchase type, and I3 uses the feature part M3.
        String out = ScriptHost.run(InspectCfgBillPluginTest.DATA + "import bd_inspect_cfg ["
                + row("I1", "M1", "{\"inspecttype\":{\"number\":\"QCP001\"},\"nocheckflag\":true},{\"inspecttype\":{\"number\":\"PUR001\"}}",
                        "{\"supplier\":{\"number\":\"S1\"}}") + ","
                + row("I2", "M1", "{\"nocheckflag\":true},{\"inspecttype\":{\"number\":\"PUR001\"},\"nocheckflag\":true},"
                        + "{\"inspecttype\":{\"number\":\"PUR001\"}}", "") + ","
                + row("I3", "M3", "", "") + "]\nopen bd_inspect_cfg 1\nshow\n");
        assertTrue(out.startsWith("saved: bd_inspect_cfg 1\nerror: row 1: 业务类型为空，不允许设置免检设置值。\n"
                + "error: row 1: 业务类型：PUR001暂不支持免检设置。\nerror: row 1: PUR001：存在重复的业务类型。\n"
                + "error: row 2: 物料不可质检或者物料配置属性为特征件。\n"), out);
        assertTrue(out.contains("value: masterid = M1\n"), out);
        // The saved I1 keeps its exempt special row, its purchase row with the exemption off, and
        // its supplier.
        assertTrue(out.contains("row: entryentity[0] inspecttype=QCP001 nocheckflag=true\nrow: entryentity[1] inspecttype=PUR001 nocheckflag=false\n"
                + "row: entryqcp[0] supplier=S1\n"), out);
    }

    @Test
    void suppliersNeedAnExemptSpecialInspectionRow() {
        // I1's special row is not exempt and I2 has no rows at all. Both bring a supplier, so both
        // are refused and nothing is saved.
        String out = ScriptHost.run(InspectCfgBillPluginTest.DATA + "import bd_inspect_cfg ["
                + row("I1", "M1", "{\"inspecttype\":{\"number\":\"QCP001\"},\"nocheckflag\":false}", "{\"supplier\":{\"number\":\"S1\"}}") + ","
                + row("I2", "M1", "", "{\"supplier\":{\"number\":\"S1\"}}") + "]\n");
        String message = "不存在支持免检设置的业务类型或免检设置开关未开启，不允许引入供应商。";
        assertEquals("error: row 0: " + message + "\nerror: row 1: " + message + "\n", out);
    }

    @Test
    void onlyInspectableMaterialsOfTheOrgThatAreNoFeaturePartsAreImported() {
        // M2 is not inspectable and M4 belongs to org 2 while the record names O1. I3 and I4 use
        // M1 and are saved as ids 1 and 2.
        String out = ScriptHost.run(InspectCfgBillPluginTest.DATA + "import bd_inspect_cfg ["
                + row("I1", "M2", "", "") + "," + row("I2", "M4", "", "") + "," + row("I3", "M1", "", "")
                + ",{\"number\":\"I4\",\"createorg\":{\"number\":\"O1\"},\"masterid\":{\"number\":\"M1\"},\"entryentity\":[]}]\n");
        String message = "物料不可质检或者物料配置属性为特征件。";
        // a row without supplier rows (I4) is imported too
        assertEquals("error: row 0: " + message + "\nerror: row 1: " + message + "\nsaved: bd_inspect_cfg 1\nsaved: bd_inspect_cfg 2\n", out);
    }
}
