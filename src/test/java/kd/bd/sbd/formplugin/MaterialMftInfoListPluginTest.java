/*
 * Checks the manufacturing info list opened over MaterialMftInfoPluginTest.DATA: the query version
 * operation and the batch size each tested list operation carries.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialMftInfoListPluginTest {
    private static final String LIST = MaterialMftInfoPluginTest.DATA + "list bd_materialmftinfo\n";

    @Test
    void queryVersionNeedsTheFirstSelectedRowAuditedAndThePermissionAndOpensItsVersions() {
        // Rows 12, unaudited, then 91 are selected first, and the query stops with a message. With
        // 91 first it needs user 1's version permission for org 2; once granted, only V1 is
        // listed, as V2 has no status and V3 is for record 12.
        String out = ScriptHost.run(LIST + """
                select billlistap 1 0
                op queryversion
                select billlistap 0 1
                op queryversion
                perm 1 pdm_manuversion 47150e89000000ac all
                op queryversion
                """);
        assertTrue(out.contains("form: bos_list bd_materialmftinfo\nrow: 91 M1 螺钉\nrow: 12 M2 螺母\nmessage: 选中第一行数据不为审核状态。\n"
                + "option: queryversion batchop_batchsize=1000\ntip: 您没有组织:[工厂]的生产版本查看权限\n"
                + "option: queryversion batchop_batchsize=1000\nform: bos_listf7 pdm_manuversion\n"
                + "filter: createorg.id = 2 and material.id = 91 and status = C and enable = 1\nrow: 71 V1 \n"), out);
    }

    @Test
    void everyOperationRunsInBatchesOf1000() {
        // Row index 1 is record 12, which the audit stores as status C.
        String out = ScriptHost.run(LIST + "select billlistap 1\nop audit\n");
        assertTrue(out.contains("option: audit batchop_batchsize=1000\nsaved: bd_materialmftinfo 12 status C\n"), out);
    }
}
