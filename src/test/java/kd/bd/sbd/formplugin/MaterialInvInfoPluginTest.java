/*
 * Drives the inventory info edit form through ScriptHost scripts and checks what it prints. The
 * checks cover locked and must-input fields, what a chosen material fills in, and how the serial
 * number, reservation, shelf life and alert switches interact. They also cover what the F7 pickers
 * list, which menus the prefix links open, when a lot or shelf life switch asks first, and when
 * saving locks the material. DATA seeds two inventory orgs, three units, five materials differing
 * in config property, status and base unit, two unit conversions for M1 and two stored records;
 * MaterialInvPluginTest reuses it.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialInvInfoPluginTest {
    /**
     * Material 12 has no base unit and 15 is in status A; conversion rows exist only for material
     * 11, from BOX with converttype 1 and from KG with converttype 2, both to PCS.
     */
    static final String DATA = """
            data bos_org [{"id":1,"number":"O1","name":"总部","fisinventory":true},{"id":2,"number":"O2","name":"工厂","fisinventory":true}]
            data bd_measureunits [{"id":1,"number":"PCS","name":"个"},{"id":2,"number":"BOX","name":"箱"},{"id":3,"number":"KG","name":"千克"}]
            data bd_material [{"id":11,"number":"M1","name":"螺丝","baseunit":1,"createorg":1,"enableinv":true,"status":"C","configproperties":"1"},\
            {"id":12,"number":"M2","name":"服务","createorg":1,"enableinv":true,"status":"C","configproperties":"2"},\
            {"id":13,"number":"M3","name":"特征件","baseunit":1,"createorg":1,"enableinv":true,"status":"C","configproperties":"3"},\
            {"id":14,"number":"M4","name":"垫圈","baseunit":3,"createorg":2,"enableinv":true,"status":"C","configproperties":"1"},\
            {"id":15,"number":"M5","name":"暂存件","baseunit":1,"createorg":1,"enableinv":true,"status":"A","configproperties":"1"}]
            data bd_measureunitconv [{"material":11,"srcunit":2,"desunit":1,"converttype":"1","numerator":10,"denominator":1},\
            {"material":11,"srcunit":3,"desunit":1,"converttype":"2","numerator":5,"denominator":1}]
            data bd_materialinventoryinfo [{"id":101,"masterid":11,"createorg":1,"baseunit":1,"inventoryunit":1,"isreserve":true,\
            "enableshelflifemgr":true,"caldirection":"1","calculationforenddate":"1","status":"C"},\
            {"id":102,"masterid":14,"createorg":2,"baseunit":3,"inventoryunit":3,"enablelot":true,"status":"A"}]
            """;

    /** The value a field shows in the n-th show of a run (from 1). */
    private static String shown(String out, int n, String field) {
        // Every show prints its id line first, so piece 0 is the text before the first show and
        // piece n holds the n-th show.
        String block = out.split("value: id = ")[n];
        // The field must be printed inside that piece; the match lands on the newline before its
        // line, and the newline keeps a name from matching the end of another line.
        int at = block.indexOf("\nvalue: " + field + " = ");
        // The offset skips the newline and "value: " (8 characters), the name and " = " (3): for
        // masterid found at 40 the value starts at 59 and runs to the next newline, so an empty
        // value yields "".
        return block.substring(at + field.length() + 11, block.indexOf('\n', at + 1));
    }

    @Test
    void aStoredRecordOpensWithItsMaterialLockedAndTheUseOrgCached() {
        // Record 101 has create org 1, yet its cached page holds createOrg=2, as set by the org
        // line. The new form opened afterwards caches an empty page.
        String out = ScriptHost.run(DATA + "org 2\nopen bd_materialinventoryinfo 101\ncache page\nshow\n"
                + "open bd_materialinventoryinfo\ncache page\n");
        // Record 101 reserves and manages shelf life, so negative inventory is locked and every
        // shelf-life field except startdatecaltype must be input.
        assertTrue(out.contains("form: bd_materialinventoryinfo EDIT 101\nvisible: showcreateorg false\nenable: masterid false\n"
                + "enable: isallowneginv false\nmustinput: shelflifeunit true\nmustinput: calculationforenddate true\n"
                + "mustinput: leadtimeunit true\nmustinput: caldirection true\nmustinput: startdatecaltype false\n"
                + "value: page = {createOrg=2}\nvalue: id = 101\nvalue: masterid = M1\nvalue: material = M1\n"), out);
        // Merely opening the stored record must leave it unmodified.
        assertTrue(out.contains("changed: false\n"), out);
        assertTrue(out.endsWith("form: bd_materialinventoryinfo ADDNEW\nvisible: showcreateorg false\nenable: isallowneginv true\n"
                + "mustinput: shelflifeunit false\nmustinput: calculationforenddate false\nmustinput: leadtimeunit false\n"
                + "mustinput: caldirection false\nmustinput: startdatecaltype false\nvalue: page = {}\n"), out);
    }

    @Test
    void aMaterialGivesItsBaseUnitAsBaseAndInventoryUnit() {
        // M2 has no base unit of its own, yet the second show still prints PCS for both units, so
        // picking it leaves M1's units in place. Clearing the material empties all three.
        String out = ScriptHost.run(DATA + """
                open bd_materialinventoryinfo
                set masterid 11
                show
                set masterid 12
                show
                set masterid null
                show
                """);
        assertEquals("M1 PCS PCS", shown(out, 1, "material") + " " + shown(out, 1, "baseunit") + " " + shown(out, 1, "inventoryunit"));
        assertEquals("M2 PCS PCS", shown(out, 2, "material") + " " + shown(out, 2, "baseunit") + " " + shown(out, 2, "inventoryunit"));
        // Three empty values joined by two spaces.
        assertEquals("  ", shown(out, 3, "material") + " " + shown(out, 3, "baseunit") + " " + shown(out, 3, "inventoryunit"));
    }

    @Test
    void reservingForbidsNegativeInventory() {
        // Ticking isreserve locks isallowneginv and leaves it false; unticking reopens the field
        // but does not restore the earlier true.
        String out = ScriptHost.run(DATA + """
                open bd_materialinventoryinfo
                set isallowneginv true
                set isreserve true
                set isreserve false
                show
                """);
        assertTrue(out.contains("enable: isallowneginv false\nenable: isallowneginv true\nvalue: id = 0\n"), out);
        assertEquals("false", shown(out, 1, "isallowneginv"));
    }

    @Test
    void untickingSerialNumbersIsRefusedWhileSerialNumbersOfTheMaterialAreKeptInTheOrg() {
        // The serial rows keep M1 and M4 in org 1. With material 11 and create org 1 the untick is
        // refused with an error and both flags stay true. With create org 2 no row matches, so
        // both turn false.
        String out = ScriptHost.run(DATA + """
                data bd_snmainfile [{"number":"SN1","material":11,"keeporg":1},{"number":"SN2","material":14,"keeporg":1}]
                open bd_materialinventoryinfo
                set enableserial true
                set masterid 11
                set createorg 1
                set enableserial true
                set enableserial false
                show
                set createorg 2
                set enableserial false
                show
                """);
        assertTrue(out.contains("\nerror: 启用序列号已存在引用，不允许关闭。\nvalue: id = 0\n"), out);
        assertEquals("true true", shown(out, 1, "enableserial") + " " + shown(out, 1, "isoutputrequest"));
        assertEquals("false false", shown(out, 2, "enableserial") + " " + shown(out, 2, "isoutputrequest"));
    }

    @Test
    void withoutACreateOrgTheSerialNumberSwitchLeavesTheOutputRequest() {
        // Unlike the previous test, no create org is set here, and ticking enableserial does not
        // tick isoutputrequest.
        String out = ScriptHost.run(DATA + "open bd_materialinventoryinfo\nset enableserial true\nshow\n");
        assertEquals("true false", shown(out, 1, "enableserial") + " " + shown(out, 1, "isoutputrequest"));
    }

    @Test
    void shelfLifeManagementRequiresItsFieldsDefaultsTheDirectionAndClearsThemWhenOff() {
        // The first show has caldirection defaulted to 3 and both end-date scheme and start type
        // to 1. The two mustinput groups before it differ only in those two fields, which end up
        // required. Switching off empties all five values and requirements.
        String out = ScriptHost.run(DATA + """
                open bd_materialinventoryinfo
                set enableshelflifemgr true
                set shelflifeunit month
                set shelflife 12
                show
                set enableshelflifemgr false
                show
                """);
        assertTrue(out.contains("mustinput: shelflifeunit true\nmustinput: calculationforenddate false\nmustinput: leadtimeunit true\n"
                + "mustinput: caldirection true\nmustinput: startdatecaltype false\n"
                + "mustinput: shelflifeunit true\nmustinput: calculationforenddate true\nmustinput: leadtimeunit true\n"
                + "mustinput: caldirection true\nmustinput: startdatecaltype true\nvalue: id = 0\n"), out);
        assertEquals("month 12 3 1 1", String.join(" ", shown(out, 1, "shelflifeunit"), shown(out, 1, "shelflife"),
                shown(out, 1, "caldirection"), shown(out, 1, "calculationforenddate"), shown(out, 1, "startdatecaltype")));
        assertTrue(out.contains("mustinput: shelflifeunit false\nmustinput: calculationforenddate false\nmustinput: leadtimeunit false\n"
                + "mustinput: caldirection false\nmustinput: startdatecaltype false\n"), out);
        assertEquals("    ", String.join(" ", shown(out, 2, "shelflifeunit"), shown(out, 2, "shelflife"),
                shown(out, 2, "caldirection"), shown(out, 2, "calculationforenddate"), shown(out, 2, "startdatecaltype")));
    }

    @Test
    void theDirectionAndTheEndDateSchemeDecideTheStartDateType() {
        String out = ScriptHost.run(DATA + """
                open bd_materialinventoryinfo
                set enableshelflifemgr true
                set caldirection 1
                show
                set caldirection 2
                show
                set caldirection 3
                set calculationforenddate 2
                show
                set calculationforenddate 3
                show
                set caldirection 2
                set calculationforenddate 2
                show
                set caldirection 0
                show
                """);
        // Each entry is caldirection, calculationforenddate and startdatecaltype at one show.
        // Direction 1 fills scheme 1 with no start type, and direction 2 leaves the scheme empty
        // with type 1. Direction 3 gives type 2 with scheme 2 and type 1 with scheme 3, direction
        // 2 with scheme 2 gives 1, and 0 clears both.
        String[] expected = {"1 1 ", "2  1", "3 2 2", "3 3 1", "2 2 1", "0  "};
        // Passing out as the message prints the whole run when one row differs.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], String.join(" ", shown(out, i + 1, "caldirection"),
                    shown(out, i + 1, "calculationforenddate"), shown(out, i + 1, "startdatecaltype")), out);
        }
        // contains does not tie this mustinput group to a particular show; it only requires some
        // show preceded by the end-date scheme required and the start type not.
        assertTrue(out.contains("mustinput: calculationforenddate true\nmustinput: leadtimeunit true\n"
                + "mustinput: caldirection true\nmustinput: startdatecaltype false\nvalue: id = 0\nvalue: masterid = \n"), out);
    }

    @Test
    void inventoryAlertsRequireTheirQuantityAndTurningTheExpiryWarningOffClearsItsLeadTime() {
        // Each alert switch makes its quantity must-input, and unticking the max alert releases
        // maxinvqty again. warnleadtime is 5 in the first show and empty in the second, after the
        // expiry warning is turned off.
        String out = ScriptHost.run(DATA + """
                open bd_materialinventoryinfo
                set ismininvalert true
                set issaftyinvalert true
                set isreorderpointalert true
                set ismaxinvalert true
                set ismaxinvalert false
                set enablewarnlead true
                set warnleadtime 5
                show
                set enablewarnlead false
                show
                """);
        assertTrue(out.contains("mustinput: mininvqty true\nmustinput: saftyinvqty true\nmustinput: reorderpointqty true\n"
                + "mustinput: maxinvqty true\nmustinput: maxinvqty false\nvalue: id = 0\n"), out);
        // The trailing space is the empty second value.
        assertEquals("5 ", shown(out, 1, "warnleadtime") + " " + shown(out, 2, "warnleadtime"));
    }

    @Test
    void theMaterialF7OffersAuditedStockedMaterialsOfTheCreateOrgAndTheUnitF7TheFixedUnits() {
        // The first unit F7 cancels because no material is set. The material F7 lists only M1 and
        // M2: M3 has config property 3, M4 belongs to org 2 and M5 is in status A. M2 has no base
        // unit, so its unit F7 cancels; M1 offers PCS and BOX, not KG.
        String out = ScriptHost.run(DATA + """
                open bd_materialinventoryinfo
                set createorg 1
                f7 inventoryunit
                f7 masterid
                close
                set masterid 12
                f7 inventoryunit
                open bd_materialinventoryinfo
                set masterid 11
                f7 inventoryunit
                """);
        assertTrue(out.contains("tip: 请先录入物料。\ncancel: f7 inventoryunit\nform: bos_listf7 bd_material\n"
                + "options: cmbstandardlst\nnode: 8609760E-EF83-4775-A9FF-CCDEC7C0B689 物料分组\n"
                + "filter: enableinv = true and configproperties in (1,2) and enable = true and status = C and createorg = 1\n"
                + "row: 11 M1 螺丝\nrow: 12 M2 服务\nclosed: bos_listf7\ntip: 请检查当前物料的基本单位是否正确。\ncancel: f7 inventoryunit\n"), out);
        assertTrue(out.endsWith("form: bos_listf7 bd_measureunits\nfilter: id in (1,2)\nrow: 1 PCS 个\nrow: 2 BOX 箱\n"), out);
    }

    @Test
    void prefixLinksOpenTheWarehouseSetupTheCallConfigurationAndTheSupplyChainParameters() {
        // Six prefix link clicks produce only four openMenu actions, the last two identical, so
        // not every field key sent to a link opens a menu.
        String out = ScriptHost.run(DATA + """
                open bd_materialinventoryinfo
                key ShowWareHouseSetup key=isallowneginv
                key ShowWareHouseSetup key=isreserve
                key ShowInterSystemCallConf key=enablelot
                key ShowScmParamList key=reservationperiod
                key ShowScmParamList key=isreserve
                key ShowScmParamList key=isallowneginv
                """);
        assertTrue(out.endsWith("mustinput: startdatecaltype false\n"
                + "action: openMenu {\"appId\":\"=9Q86DR2P+Q\",\"menuId\":\"/ECXMRIR/OVQ\"}\n"
                + "action: openMenu {\"appId\":\"05RE3QGF6PC2\",\"menuId\":\"1159940683331791872\"}\n"
                + "action: openMenu {\"appId\":\"05RE3QGF6PC2\",\"menuId\":\"1160100948149006336\"}\n"
                + "action: openMenu {\"appId\":\"05RE3QGF6PC2\",\"menuId\":\"1160100948149006336\"}\n"), out);
    }

    @Test
    void switchingLotOrShelfLifeOfAReferencedRecordAsksFirst() {
        // im_otherinbill has an entry naming record 101, which makes switches ask first. Lot is
        // switched three times but only two lot confirmations appear: Cancel keeps false, then Yes
        // applies true. Turning shelf life off asks its own question and, confirmed, ends false.
        String out = ScriptHost.run(DATA + """
                data im_otherinbill {"billentry":[{"material":101}]}
                open bd_materialinventoryinfo 101
                set enablelot true
                confirm Cancel
                show
                set enablelot true
                confirm Yes
                set enableshelflifemgr false
                confirm Yes
                show
                set enablelot false
                show
                """);
        // Splitting on the message head yields one piece more than it occurs.
        assertEquals(2, out.split("confirm: 启用/反启用批号 ").length - 1, out);
        assertTrue(out.contains("confirm: 启用/反启用批号 | 启用/反启用批号管理需要先处理历史库存，否则无法出库，请确保历史库存为0。"
                + " | 启用/反启用批号管理，请先与财务人员确认对存货成本的影响。 | 请确定是否继续启用/反启用？\nvalue: id = 101\n"), out);
        assertTrue(out.contains("confirm: 启用/反启用保质期 | 启用/反启用保质期管理需要先处理历史库存，否则无法出库，请确保历史库存为0。"
                + " | 请确定是否继续启用/反启用？\nmustinput: shelflifeunit false\n"), out);
        assertEquals("false true false", String.join(" ", shown(out, 1, "enablelot"), shown(out, 2, "enablelot"),
                shown(out, 3, "enablelot")));
        assertEquals("true false", shown(out, 1, "enableshelflifemgr") + " " + shown(out, 2, "enableshelflifemgr"));
    }

    @Test
    void lotSwitchesPassWithoutAskingOnNewRecordsAndWhenOnlyIgnoredEntitiesReferToTheRecord() {
        // Record 102 is referenced only from im_invstart, and the new record from nothing, so
        // neither lot switch prints a confirm line and both take effect.
        String out = ScriptHost.run(DATA + """
                data im_invstart {"entryentity":[{"material":102}]}
                open bd_materialinventoryinfo 102
                set enablelot false
                show
                open bd_materialinventoryinfo
                set enablelot true
                show
                """);
        assertFalse(out.contains("confirm:"), out);
        assertEquals("false true", shown(out, 1, "enablelot") + " " + shown(out, 2, "enablelot"));
    }

    @Test
    void savingUnauditingOrUnsubmittingADraftLocksTheMaterial() {
        // The saved draft gets id 103, and masterid is locked after the save. Each status
        // operation then prints its appnumber option before the stored status B, A, C and A in
        // turn.
        String out = ScriptHost.run(DATA + """
                open bd_materialinventoryinfo
                set masterid 11
                set createorg 1
                op save
                op submit
                op unsubmit
                op audit
                op unaudit
                """);
        assertTrue(out.endsWith("saved: bd_materialinventoryinfo 103\nenable: masterid false\noption: submit appnumber=sbd\n"
                + "saved: bd_materialinventoryinfo 103 status B\noption: unsubmit appnumber=sbd\n"
                + "saved: bd_materialinventoryinfo 103 status A\noption: audit appnumber=sbd\n"
                + "saved: bd_materialinventoryinfo 103 status C\noption: unaudit appnumber=sbd\n"
                + "saved: bd_materialinventoryinfo 103 status A\n"), out);
    }
}
