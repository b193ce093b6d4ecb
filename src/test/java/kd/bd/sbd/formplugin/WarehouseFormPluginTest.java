/*
 * Exercises the warehouse form rules for location management: which controls follow the
 * isopenlocation flag, when the flag may be switched on or off, and which location rows may be
 * replaced or deleted given the stock rows in im_inv_realbalance. In DATA, warehouse 1 has stock
 * only at a location and warehouse 2 has stock with no location. Warehouse 3 has four rows, of
 * which 11 and 13 hold stock (qty2nd, baseqty) and 12 holds zero qty, and warehouse 4 has one
 * stocked row. The last test covers the create-org checks of the new operation.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class WarehouseFormPluginTest {
    private static final String DATA = """
            data bos_org [{"id":100,"number":"O100"},{"id":101,"number":"O101"}]
            data bd_location [{"id":11,"number":"L11","name":"一号位"},{"id":12,"number":"L12","name":"二号位"},{"id":13,"number":"L13","name":"三号位"},{"id":21,"number":"L21","name":"成品位"}]
            data bd_warehouse [{"id":1,"number":"W01","masterid":1},{"id":2,"number":"W02","masterid":2},{"id":3,"number":"W03","masterid":3,"isopenlocation":true,"entryentity":[{"location":11},{"location":12},{"location":13},{}]},{"id":4,"number":"W04","masterid":4,"isopenlocation":true,"entryentity":[{"location":11}]}]
            data im_inv_realbalance [{"id":1,"warehouse":2,"qty":3},{"id":2,"warehouse":3,"location":11,"qty2nd":1},{"id":3,"warehouse":3,"location":13,"baseqty":2},{"id":4,"warehouse":3,"location":12,"qty":0},{"id":5,"warehouse":4,"location":11,"qty":1},{"id":6,"warehouse":1,"location":12,"qty":1}]
            """;

    @Test
    void displayFollowsLocationManagementAndViewLocksTheRowButtons() {
        // A new warehouse has location management off, so the advanced panel is disabled and
        // location is optional. Viewing warehouse 3, which has it on, flips both and also disables
        // the add-row and delete-row buttons.
        String out = ScriptHost.run(DATA + "open bd_warehouse\nopen bd_warehouse 3 VIEW\n");
        assertEquals("""
                form: bd_warehouse ADDNEW
                enable: advconap false
                mustinput: location false
                form: bd_warehouse VIEW 3
                enable: advconap true
                mustinput: location true
                enable: btnaddrow,btndelrow false
                """, out);
    }

    @Test
    void turningOnNeedsASavedWarehouseWithoutStockOutsideLocations() {
        // Three attempts to switch location management on. An unsaved warehouse gets the
        // save-first error. Warehouse 2 is refused because it holds stock without a location.
        // Warehouse 1, whose only stock sits at a location, is accepted and gains one empty entry
        // row.
        String out = ScriptHost.run(DATA + """
                open bd_warehouse
                set number W09
                set isopenlocation true
                open bd_warehouse 2
                set isopenlocation true
                show
                open bd_warehouse 1
                set isopenlocation true
                show
                """);
        assertTrue(out.contains("form: bd_warehouse ADDNEW\nenable: advconap false\nmustinput: location false\n"
                + "error: 无法开启仓位管理，请先保存仓库。\n"), out);
        assertTrue(out.contains("error: 无法开启仓位管理，仓库已有库存，请消耗后重试。\nvalue: id = 2\n"), out);
        // The flag of warehouse 2 falls back to false, but the form still counts as changed.
        assertTrue(out.contains("value: isopenlocation = false\nchanged: true\nform: bd_warehouse EDIT 1"), out);
        assertTrue(out.endsWith("enable: advconap true\nmustinput: location true\nvalue: id = 1\nvalue: number = W01\n"
                + "value: name = \nvalue: masterid = 1\nvalue: group = \nvalue: createorg = \nvalue: isopenlocation = true\n"
                + "row: entryentity[0] location=\nchanged: true\n"), out);
    }

    @Test
    void aLocationWithStockCannotBeReplaced() {
        // Row 0 holds location 11, which has stock, so replacing it with 21 is refused and the row
        // keeps L11. Row 1 holds 12, whose only stock row has qty 0, so it takes L21.
        String out = ScriptHost.run(DATA + "open bd_warehouse 3\nset location 21 0\nset location 21 1\nshow\n");
        assertTrue(out.contains("error: 无法编辑仓位管理，仓位已有库存，请消耗后重试。\n"), out);
        assertTrue(out.contains("row: entryentity[0] location=L11\nrow: entryentity[1] location=L21\n"), out);
    }

    @Test
    void rowsWithStockCannotBeDeletedAndTheLastRowComesBack() {
        // Deleting row 0 (stocked 11) is refused with an error. Deleting rows 1, 2 and 3 together
        // is refused as a whole because row 2 (13) has stock, and the message names only that
        // location. Deleting rows 1 and 3 then goes through and leaves L11 and L13. On warehouse
        // 1, the single row gained on switching on comes back after it is deleted.
        String out = ScriptHost.run(DATA + """
                open bd_warehouse 3
                delrow entryentity 0
                delrow entryentity 1 2 3
                delrow entryentity 1 3
                show
                open bd_warehouse 1
                set isopenlocation true
                delrow entryentity 0
                show
                """);
        assertTrue(out.contains("error: 无法删除仓位管理，仓位已有库存，请消耗后重试。\n"
                + "message: 无法删除仓位管理，1个仓位已有库存，请消耗后重试。 | L13 三号位\n"
                + "value: id = 3\n"), out);
        assertTrue(out.contains("row: entryentity[0] location=L11\nrow: entryentity[1] location=L13\nchanged: true\n"), out);
        assertTrue(out.endsWith("value: isopenlocation = true\nrow: entryentity[0] location=\nchanged: true\n"), out);
    }

    @Test
    void turningOffWithStockNamesTheLocationsAndStaysOn() {
        // On warehouse 3, switching off finds stock at 11 and 13 and lists both in a message, and
        // the flag and rows stay as they were. Warehouse 4, with one row, gets the plain error
        // instead. In both cases the location cell of the last row is enabled first.
        String out = ScriptHost.run(DATA + """
                open bd_warehouse 3
                set isopenlocation false
                show
                open bd_warehouse 4
                set isopenlocation false
                """);
        assertTrue(out.contains("enable: location[3] true\n"
                + "message: 无法关闭仓位管理，2个仓位已有库存，请消耗后重试。 | L11 一号位 | L13 三号位\n"), out);
        assertTrue(out.contains("value: isopenlocation = true\nrow: entryentity[0] location=L11\n"), out);
        assertTrue(out.endsWith("enable: location[0] true\nerror: 无法关闭仓位管理，仓位已有库存，请消耗后重试。\n"), out);
    }

    @Test
    void turningOffWithoutStockDropsEmptyRowsAndAsksBeforeClearing() {
        // With no stock, switching off drops the empty middle row, disables the panel and asks for
        // confirmation. Answering No restores the panel and cell states. A second try answered Yes
        // leaves the flag off and the show lists no entry rows.
        String out = ScriptHost.run("""
                data bd_location [{"id":12,"number":"L12"},{"id":13,"number":"L13"}]
                data bd_warehouse {"id":3,"number":"W03","masterid":3,"isopenlocation":true,"entryentity":[{"location":12},{},{"location":13}]}
                open bd_warehouse 3
                set isopenlocation false
                confirm No
                set isopenlocation false
                confirm Yes
                show
                """);
        assertTrue(out.contains("enable: location[2] true\nmustinput: location false\nenable: advconap false\n"
                + "confirm: 不启用仓位管理将清空仓位分录,是否继续？\n"
                + "enable: location[0] false\nenable: location[1] false\nenable: advconap true\nmustinput: location true\n"
                + "enable: location[0] true\nenable: location[1] true\n"), out);
        assertTrue(out.endsWith("value: isopenlocation = false\nchanged: true\n"), out);
    }

    @Test
    void newIsRefusedWithoutCreateOrgPermissionOrControlRule() {
        // User 7 runs new five times. It is refused first with no create org, then with org 101
        // but no permission. With permission on 100 and 101 but no control rule for bd_warehouse
        // it is refused again, and then again when a rule names only 100 while 101 is chosen. With
        // 100 it finally opens a blank form.
        String out = ScriptHost.run("""
                data bos_org [{"id":100,"number":"O100"},{"id":101,"number":"O101"}]
                user 7
                open bd_warehouse
                op new
                set createorg 101
                op new
                perm 7 bd_warehouse 47156aff000000ac 100 101
                op new
                data bos_ctrlstrategy [{"id":1,"entity":"bd_warehouse","createorg":100},{"id":2,"entity":"bd_material","createorg":101}]
                op new
                set createorg 100
                op new
                show
                """);
        assertTrue(out.endsWith("""
                mustinput: location false
                tip: 请选择创建组织。
                tip: 没有当前组织下的操作权限，禁止操作。
                tip: 找不到有权创建仓库的业务组织，请检查功能权限或者控制规则是否配置正确。
                tip: 当前组织不允许创建基础数据。
                enable: advconap false
                mustinput: location false
                value: id = 0
                value: number =\s
                value: name =\s
                value: masterid = 0
                value: group =\s
                value: createorg =\s
                value: isopenlocation = false
                changed: false
                """), out);
    }
}
