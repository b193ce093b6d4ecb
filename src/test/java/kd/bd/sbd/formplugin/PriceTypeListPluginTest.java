/*
 * Checks that the price-type list will not open a record for a second user while another user's
 * edit form for it is open.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class PriceTypeListPluginTest {
    @Test
    void aPriceTypeBeingEditedCannotBeOpenedByAnotherUntilItIsClosed() {
        // User 1 opens record 1. User 2 then tries record 1 and record 2. After three closes, user
        // 2 tries record 1 again.
        String out = ScriptHost.run("""
                data bd_pricetype [{"id":1,"number":"P01","name":"标准"},{"id":2,"number":"P02","name":"促销"}]
                list bd_pricetype
                link number 0
                user 2
                list bd_pricetype
                link number 0
                link number 1
                close
                close
                close
                link number 0
                """);
        // Record 1 is refused with a message while record 2 opens. Once user 1's form is closed,
        // record 1 opens normally.
        assertEquals("""
                form: bos_list bd_pricetype
                row: 1 P01 标准
                row: 2 P02 促销
                form: bd_pricetype EDIT 1
                form: bos_list bd_pricetype
                row: 1 P01 标准
                row: 2 P02 促销
                message: 当前价目类型正在编辑中,请稍后
                form: bd_pricetype EDIT 2
                closed: bd_pricetype
                closed: bos_list
                closed: bd_pricetype
                form: bd_pricetype EDIT 1
                """, out);
    }
}
