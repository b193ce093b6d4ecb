/*
 * Checks that the warehouse tree list names its root after the warehouse group entity, nests the
 * groups by parent beneath it and shows the include-lower option.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class WarehouseTreeListPluginTest {
    @Test
    void treeRootIsNamedAfterTheWarehouseGroupsAndIncludeLowerIsShown() {
        // Group 3 has parent 1, so it appears one level below G1. Groups without a parent sit
        // directly under root node 0.
        String out = ScriptHost.run("""
                data bd_warehousegroup [{"id":1,"number":"G1","name":"原料仓组"},{"id":2,"number":"G2","name":"成品仓组"},{"id":3,"number":"G11","name":"冷库","parent":1}]
                data bd_warehouse [{"id":1,"number":"W01","name":"原料仓","group":1},{"id":2,"number":"W02","name":"成品仓","group":2}]
                tree bd_warehouse
                """);
        assertEquals("""
                form: bos_treelist bd_warehouse
                node: 0 全部 (仓库分组)
                node:   1 原料仓组
                node:     3 冷库
                node:   2 成品仓组
                row: 1 W01 原料仓
                row: 2 W02 成品仓
                visible: iscontainlower true
                """, out);
    }
}
