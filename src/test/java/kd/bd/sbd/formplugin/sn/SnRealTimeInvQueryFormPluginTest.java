/*
 * Opens bd_realtimeinvquery with nowinvaccid and snmainfileid params and checks what it fills in,
 * or that it fails when either id finds no record.
 */
package kd.bd.sbd.formplugin.sn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class SnRealTimeInvQueryFormPluginTest {
    @Test
    void theFormFillsItselfFromTheStockRecordAndTheSerialNumber() {
        // Material shows M02, SN003's own material, not M01 of stock record 71. Quantity, unit,
        // org, warehouse, status and lot come from record 71.
        String out = ScriptHost.run(SnMainFilePluginTest.DATA + "open bd_realtimeinvquery {\"nowinvaccid\":71,\"snmainfileid\":3}\nshow\n");
        assertTrue(out.contains("value: material = M02\nvalue: snumber = SN003\nvalue: baseqty = 3\nvalue: baseunit = PCS\n"
                + "value: invorg = ORG1\nvalue: warehouse = W01\nvalue: invstatus = KY\nvalue: lotnum1 = LOT9\n"), out);
    }

    @Test
    void withoutTheStockRecordOrTheSerialNumberTheFormFails() {
        String out = ScriptHost.run(SnMainFilePluginTest.DATA + "open bd_realtimeinvquery {\"nowinvaccid\":72,\"snmainfileid\":1}\n"
                + "open bd_realtimeinvquery {\"nowinvaccid\":71,\"snmainfileid\":9}\n");
        assertTrue(out.endsWith("error: 无关联的即时库存。\nform: bd_realtimeinvquery ADDNEW {nowinvaccid=71, snmainfileid=9}\n"
                + "error: 无关联的即时库存。\n"), out);
    }
}
