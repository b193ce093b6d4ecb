/*
 * Drives the bd_snmainfile list over SnMainFilePluginTest.DATA to check two things: its
 * realtimeinv action and the org a new record starts with. The action opens bd_realtimeinvquery
 * for one queryable selected row, and otherwise shows a tip.
 */
package kd.bd.sbd.formplugin.sn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class SnMainFileListPluginTest {
    @Test
    void realtimeinvShowsTheStockOfTheSelectedSerialNumber() {
        // SN001's sql row carries 502, its relation to track 82. That track's row carries 71,
        // which is the stock record passed as nowinvaccid.
        String out = ScriptHost.run(SnMainFilePluginTest.DATA + "list bd_snmainfile\nselect billlistap 0 0\nitem bar_realtimeinv\nshow\n");
        assertTrue(out.contains("form: bd_realtimeinvquery ADDNEW {nowinvaccid=71, snmainfileid=1}\n"
                + "value: id = 0\nvalue: material = M01\nvalue: snumber = SN001\nvalue: baseqty = 3\nvalue: baseunit = PCS\n"
                + "value: invorg = ORG1\nvalue: warehouse = W01\nvalue: invstatus = KY\nvalue: lotnum1 = LOT9\n"), out);
    }

    @Test
    void realtimeinvNeedsOneSerialNumberOfTheDefaultTypeLinkedToStock() {
        // In order: nothing selected, then two rows, then SN002 with no linked track, then SN003
        // of another type. The first two share a tip.
        String out = ScriptHost.run(SnMainFilePluginTest.DATA + """
                list bd_snmainfile
                op realtimeinv
                select billlistap 0 1
                op realtimeinv
                select billlistap 1
                op realtimeinv
                select billlistap 2
                op realtimeinv
                """);
        assertTrue(out.endsWith("tip: 请选择一条数据查询。\ntip: 请选择一条数据查询。\ntip: 此主档还未关联即时库存。\n"
                + "tip: 只有默认类型的序列号才能查询即时库存。\n"), out);
    }

    @Test
    void theInventoryOrgSearchedForIsTheOrgOfANewSerialNumber() {
        // Unfiltered, a new record gets an empty invorg. After the list is filtered on invorg.id
        // 100, it gets ORG1.
        String out = ScriptHost.run(SnMainFilePluginTest.DATA + """
                list bd_snmainfile
                op new
                show
                close
                filter invorg.id 100
                filter material.id 11
                op new
                show
                """);
        assertTrue(out.contains("value: invorg = \n"), out);
        assertTrue(out.contains("filter: invorg.id = 100 and material.id = 11\nrow: 1 SN001\nrow: 2 SN002\n"), out);
        assertTrue(out.contains("value: invorg = ORG1\n"), out);
    }
}
