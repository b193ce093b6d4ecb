/*
 * Tests the business type configuration form, whose filter grid offers the header fields of the
 * chosen source bill as columns. Changing or clearing the source bill asks first, because doing so
 * wipes the condition. Saving stores the grid condition as JSON in filterstring_tag. DATA
 * registers three source entities, business types of domains 8 and 3, and configuration 1, whose
 * stored condition compares number with type 67 against L01.
 */
package kd.bd.sbd.formplugin.basedata.biztypeconf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class BizTypeConfigPluginTest {
    private static final String DATA = """
            data bos_entityobject [{"id":"bd_linetype","number":"bd_linetype"},{"id":"bd_pmbilltypeparameter","number":"bd_pmbilltypeparameter"},{"id":"bd_entryonlybill","number":"bd_entryonlybill"}]
            data bd_biztype [{"id":11,"number":"110","domain":"8"},{"id":12,"number":"120","domain":"3"}]
            data bd_biztypeconfig {"id":1,"srcbill":"bd_linetype","filterstring_tag":"{\\"filterRow\\":[{\\"fieldName\\":\\"number\\",\\"compareType\\":\\"67\\",\\"value\\":[{\\"value\\":\\"L01\\"}]}]}"}
            """;
    /**
     * Columns the grid shows once bd_pmbilltypeparameter is the source bill.
     */
    private static final String COLUMNS = "columns: filtergridap billtype,billtype.number,billtype.name,biztype,"
            + "biztype.number,biztype.name,bizcategory\n";

    @Test
    void gridIsDisabledWithoutSourceBill() {
        // A new configuration has no source bill, so the grid starts disabled.
        assertEquals("form: bd_biztypeconfig ADDNEW\nenable: filtergridap false\n", ScriptHost.run("open bd_biztypeconfig\n"));
    }

    @Test
    void openingOffersTheHeadFieldsAndShowsTheSavedCondition() {
        // Configuration 1 loads the header fields of bd_linetype as columns and its saved
        // condition back into the grid.
        String out = ScriptHost.run(DATA + "open bd_biztypeconfig 1\n");
        assertEquals("form: bd_biztypeconfig EDIT 1\ncolumns: filtergridap number,name\n"
                + "value: filtergridap = [number 67 [L01]]\n", out);
    }

    @Test
    void sourceBillWithoutHeadFieldsIsTold() {
        // bd_entryonlybill yields an empty column list and a tip, yet the grid is still enabled.
        String out = ScriptHost.run(DATA + "open bd_biztypeconfig\nset srcbill bd_entryonlybill\n");
        assertTrue(out.endsWith("columns: filtergridap \ntip: 此来源单据不存在表头字段。\nenable: filtergridap true\n"), out);
    }

    @Test
    void bizTypeListShowsDomainEightOnly() {
        // The picker filters on domain 8, so only business type 11 remains.
        String out = ScriptHost.run(DATA + "open bd_biztypeconfig\nf7 biztype\n");
        assertTrue(out.endsWith("form: bos_listf7 bd_biztype\nfilter: domain = 8\nrow: 11 110 \n"), out);
    }

    @Test
    void changingOrClearingTheSourceBillAsksFirst() {
        // The first choice on a new form loads the columns without asking. Only the later switch
        // and the clear ask for confirmation.
        String out = ScriptHost.run(DATA + "open bd_biztypeconfig\nset srcbill bd_pmbilltypeparameter\n"
                + "set srcbill bd_linetype\nset srcbill null\n");
        assertTrue(out.endsWith(COLUMNS + "enable: filtergridap true\n"
                + "confirm: 切换来源单据会导致过滤条件清空，确认要切换吗？\n"
                + "confirm: 清空来源单据会导致过滤条件清空，确认要清空吗？\n"), out);
    }

    @Test
    void answersSwitchClearOrRestoreTheSourceBill() {
        // Cancel on a switch restores bd_linetype. Yes on a switch empties the grid and loads the
        // new columns. Cancel on a clear restores bd_pmbilltypeparameter, and Yes on a clear
        // empties and disables the grid.
        String out = ScriptHost.run(DATA + "open bd_biztypeconfig 1\nset srcbill bd_pmbilltypeparameter\nconfirm Cancel\n"
                + "show\nset srcbill bd_pmbilltypeparameter\nconfirm Yes\nset srcbill null\nconfirm Cancel\nshow\n"
                + "set srcbill null\nconfirm Yes\n");
        assertTrue(out.contains("confirm: 切换来源单据会导致过滤条件清空，确认要切换吗？\nvalue: id = 1\n"
                + "value: srcbill = bd_linetype\n"), out);
        assertTrue(out.contains("confirm: 切换来源单据会导致过滤条件清空，确认要切换吗？\nvalue: filtergridap = []\n" + COLUMNS
                + "confirm: 清空来源单据会导致过滤条件清空，确认要清空吗？\nvalue: id = 1\n"
                + "value: srcbill = bd_pmbilltypeparameter\n"), out);
        assertTrue(out.endsWith("confirm: 清空来源单据会导致过滤条件清空，确认要清空吗？\nvalue: filtergridap = []\n"
                + "enable: filtergridap false\n"), out);
    }

    @Test
    void savingKeepsTheConditionAsJsonButNotZeroDaysBefore() {
        // The first save is refused because an N-days-before row holds 0. The submit with 3 saves
        // status B and stores the row as JSON with its keys ordered compareType, fieldName, value.
        // An empty filterRow clears filterstring_tag, and the form then reports unchanged.
        String out = ScriptHost.run(DATA + """
                open bd_biztypeconfig 1
                condition filtergridap {"filterRow":[{"fieldName":"number","compareType":"67","value":[{"value":"L0"}]},{"fieldName":"name","compareType":"ndaysbefore","value":[{"value":"0"}]}]}
                op save
                condition filtergridap {"filterRow":[{"fieldName":"name","compareType":"ndaysbefore","value":[{"value":"3"}]}]}
                op submit
                show
                condition filtergridap {"filterRow":[]}
                op save
                show
                """);
        assertTrue(out.contains("error: 数据范围中条件字段值为“N天前”,对应值不能为0。\nsaved: bd_biztypeconfig 1 status B\n"), out);
        assertTrue(out.contains("value: filterstring_tag = {\"filterRow\":[{\"compareType\":\"ndaysbefore\","
                + "\"fieldName\":\"name\",\"value\":[{\"value\":\"3\"}]}]}\n"), out);
        assertTrue(out.endsWith("value: filterstring_tag = \nchanged: false\n"), out);
    }
}
