/*
 * Checks the replace operation of the pdm_mftbomtpl list. Replace needs an organization filter and
 * a control strategy that lets that organization create templates. It also needs exactly one
 * selected template, created by that organization, audited, and still present.
 */
package kd.bd.sbd.formplugin.pdm.mftbom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class BOMTplListTest {
    /**
     * Template 1 is audited and of org 100, template 2 is unaudited and of org 100, and template 3
     * is audited and of org 200.
     */
    private static final String DATA = """
            data bos_org [{"id":100,"number":"O100","name":"总部"},{"id":200,"number":"O200","name":"工厂"}]
            data pdm_mftbomtpl [{"id":1,"number":"T01","name":"甲","createorg":100,"status":"C"},{"id":2,"number":"T02","name":"乙","createorg":100,"status":"A"},{"id":3,"number":"T03","name":"丙","createorg":200,"status":"C"}]
            list pdm_mftbomtpl
            """;

    @Test
    void replaceChecksOrgSelectionAndStatus() {
        // The first select picks T03 before any filter is set. Each later replace is refused for
        // one more reason until T01 passes without output, and the last replace runs after T01 was
        // deleted.
        String out = ScriptHost.run(DATA + """
                select billlistap 2
                op replace
                filter createorg 100
                data bos_ctrlstrategy {"entity":"pdm_mftbomtpl","createorg":200}
                op replace
                data bos_ctrlstrategy {"entity":"pdm_mftbomtpl","createorg":100}
                op replace
                select billlistap
                op replace
                select billlistap 0 1
                op replace
                select billlistap 1
                op replace
                select billlistap 0
                op replace
                op delete
                op replace
                """);
        assertTrue(out.endsWith("""
                tip: 请选择业务组织。
                filter: createorg = 100
                row: 1 T01 甲
                row: 2 T02 乙
                tip: 当前组织不允许创建基础数据。
                error: 不是当前组织创建的数据，无法进行BOM替代。
                tip: 请选择要执行的数据。
                error: 不支持批量BOM替代，请重新选择数据。
                tip: 数据状态不为已审核，不允许BOM替代。
                deleted: pdm_mftbomtpl 1
                error: 该数据不存在可能已被删除，请刷新数据再进行操作。
                """), out);
    }

    @Test
    void noOrgMayCreateTheEntityStopsAtOnce() {
        String out = ScriptHost.run(DATA + "select billlistap 1\nfilter createorg 100\nop replace\n");
        // Counting the tip occurrences shows that this check ends the operation with a single
        // message.
        assertEquals(1, out.split("tip: ", -1).length - 1, out);
        assertTrue(out.endsWith("tip: 找不到有权创建BOM模板的业务组织，请检查功能权限或者控制规则是否配置正确。\n"), out);
    }
}
