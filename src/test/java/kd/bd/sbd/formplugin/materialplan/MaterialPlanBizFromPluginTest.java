/*
 * Tests the mpdm_materialplan form through ScriptHost scripts over one shared data set. Opening
 * the form from a material loads plan 7, or starts a new plan, and lists the material's plan-scope
 * entries. The tests cover several field rules: only one cycle field may hold a value, lot policy
 * gates the period fields, material attribute gates the entry supply networks, and create org sets
 * the control strategy. They also check picker filters, save permission and org handling, and that
 * entry edits are written back to the msplan_matplanscop record.
 */
package kd.bd.sbd.formplugin.materialplan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialPlanBizFromPluginTest {
    /**
     * Material 11 has a scope record under each org. Operator group G1 is of type JHZ and has
     * operator 2 marked invalid. The control strategy has an org 1 row and a row without an org.
     * Plan 7 uses org 1, attribute 10060 and fixed period 3.
     */
    private static final String DATA = """
            data bos_org [{"id":1,"number":"O1","name":"总部"},{"id":2,"number":"O2","name":"工厂"}]
            data bos_user [{"id":1,"number":"U1","name":"张三"},{"id":2,"number":"U2","name":"李四"},{"id":3,"number":"U3","name":"王五"}]
            data bd_material [{"id":11,"number":"M1","configproperties":"1"},{"id":12,"number":"M2","configproperties":"3"},{"id":13,"number":"M3","configproperties":"2"}]
            data msplan_planscope [{"id":1,"number":"PS1","name":"华东"},{"id":2,"number":"PS2","name":"华南"}]
            data mrp_definitionsupply [{"id":1,"number":"SN1","name":"网络一","createorg":1,"status":"C"},{"id":2,"number":"SN2","name":"网络二","createorg":1,"status":"A"},{"id":3,"number":"SN3","name":"网络三","createorg":2,"status":"C"}]
            data msplan_matplanscop [{"id":1,"createorg":1,"material":11,"status":"C","entrymatplanscop":[{"planscope":1,"plantype":"MRP","operator":1,"supplynetwork":1,"start_useing":true,"reorder":5},{"planscope":2,"plantype":"MPS","operator":2,"supplynetwork":3}]},{"id":2,"createorg":2,"material":11,"status":"C","entrymatplanscop":[{"planscope":1,"plantype":"MRP","operator":3}]}]
            data bd_operatorgroup [{"id":1,"number":"G1","createorg":1,"operatorgrouptype":"JHZ","entryentity":[{"operator":1},{"operator":2,"invalid":true}]},{"id":2,"number":"G2","createorg":1,"operatorgrouptype":"CGZ","entryentity":[{"operator":3}]},{"id":3,"number":"G3","createorg":2,"operatorgrouptype":"JHZ","entryentity":[{"operator":3}]}]
            data mpdm_mergecycle [{"id":1,"number":"MC1","name":"每周"},{"id":2,"number":"MC2","name":"每月"}]
            data bos_ctrlstrategy [{"entity":"mpdm_materialplan","createorg":1,"ctrlstrategy":"5"},{"entity":"mpdm_materialplan","ctrlstrategy":"2"}]
            data mpdm_materialplan {"id":7,"masterid":11,"createorg":1,"useorg":1,"status":"A","materialattr":"10060","fixedperiod":3,"supplynetwork":1,"operator":1}
            """;
    /**
     * Opens plan 7 the way the material form does, passing the material, the use org and the plan
     * id.
     */
    private static final String OPEN_PLAN = "open mpdm_materialplan {\"openFromMaterial\":true,\"materialid\":11,\"useorg\":1,\"id\":7}\n";
    /**
     * This tip is expected whenever a cycle value meets another cycle already set; it is matched
     * exactly as escaped.
     */
    private static final String TIP = "tip: \u52a8\u6001\u5468\u671f\u3001\u56fa\u5b9a\u5468\u671f\u3001\u6307\u5b9a\u5468\u671f\u4e09\u8005\u53ea\u5141\u8bb8\u586b\u4e00\u4e2a\u3002\n";

    @Test
    void openFromMaterialLoadsThePlanAndItsPlanScopes() {
        String out = ScriptHost.run(DATA + OPEN_PLAN + "show\n");
        // Opening from a material hides the base-info panels and the create org, and paints the
        // content panel white.
        assertTrue(out.contains("visible: fs_baseinfo false\nvisible: materialinfo false\nvisible: titleapanel false\n"
                + "visible: createorg false\nstyle: conentpanel bc=#FFFFFF\n"), out);
        // References print as numbers, so masterid 11 and material 11 both show M1.
        assertTrue(out.contains("enable: showcreateorg false\nvalue: id = 7\nvalue: masterid = M1\nvalue: material = M1\n"), out);
        assertTrue(out.contains("value: createorg = O1\nvalue: useorg = O1\nvalue: showcreateorg = O1\n"), out);
        assertTrue(out.contains("value: materialattr = 10060\n") && out.contains("value: supplynetwork = SN1\n"), out);
        // Scope record 1's first entry becomes row 0. The scope prints its name, operator and
        // network print their numbers, start_useing becomes entry_is_used, and the scope record id
        // is kept in entry_matplanscopid.
        assertTrue(out.contains("row: entry[0] entry_planscope_name=华东 entry_plantype=MRP entry_operator=U1 entry_supplynetwork=SN1 "
                + "entry_supplynetwork_name=网络一 entry_is_used=true entry_matplanscopid=1 "), out);
        assertTrue(out.contains("row: entry[1] entry_planscope_name=华南 entry_plantype=MPS entry_operator=U2 entry_supplynetwork=SN3 "), out);
    }

    @Test
    void newPlanFromMaterialTakesTheOrgAndItsCtrlStrategy() {
        String out = ScriptHost.run(DATA + """
                open mpdm_materialplan {"openFromMaterial":true,"materialid":13,"useorg":1,"isAllEnable":true}
                show
                """);
        // Without an id the plan is new, shown as id 0, and material 13 fills both material
        // fields.
        assertTrue(out.contains("value: id = 0\nvalue: masterid = M3\nvalue: material = M3\n"), out);
        // Org 1 has its own control strategy row, so the strategy is 5 and not the 2 of the row
        // without an org.
        assertTrue(out.contains("value: showcreateorg = O1\nvalue: ctrlstrategy = 5\n"), out);
        // A new plan shows creator and create time as empty.
        assertTrue(out.contains("value: creator = \nvalue: createtime = \n"), out);
    }

    @Test
    void onlyOneCycleIsKept() {
        // Setting dynamiccycle 4 meets plan 7's fixed period 3, prints the tip and clears it.
        // Setting 5 then finds no other cycle and prints nothing. The picked specified period 2
        // clears dynamiccycle and brings a second tip.
        String out = ScriptHost.run(DATA + OPEN_PLAN + """
                set dynamiccycle 4
                set dynamiccycle 5
                click specifiedperiodname
                return [2]
                show
                """);
        assertTrue(out.contains("form: bos_listf7 mpdm_mergecycle\n"), out);
        assertTrue(out.contains("enable: showcreateorg false\n" + TIP + "form: bos_listf7 mpdm_mergecycle\n"), out);
        assertTrue(out.contains("closed: bos_listf7\n" + TIP + "value: "), out);
        assertTrue(out.contains("value: dynamiccycle = \nvalue: fixedperiod = \nvalue: specifiedperiod = 2\n"
                + "value: specifiedperiodname = 每月\n"), out);
    }

    @Test
    void lotPolicyEnablesThePeriodsOnlyForCAndClearsTheBatch() {
        // Lot policy A disables the three period fields and C enables them again; the batch
        // quantity of 20 ends empty.
        String out = ScriptHost.run(DATA + OPEN_PLAN + """
                set batchqty 20
                set lotpolicy A
                set lotpolicy C
                show
                """);
        assertTrue(out.contains("enable: specifiedperiod,dynamiccycle,fixedperiod false\n"
                + "enable: specifiedperiod,dynamiccycle,fixedperiod true\n"), out);
        assertTrue(out.contains("value: batchqty = \n"), out);
    }

    @Test
    void materialAttrOtherThan10060LocksAndClearsTheEntrySupplyNetworks() {
        String out = ScriptHost.run(DATA + """
                data mpdm_materialplan {"id":8,"masterid":11,"createorg":1,"useorg":1,"status":"A","materialattr":"10040"}
                open mpdm_materialplan 8
                """ + OPEN_PLAN + """
                set materialattr 10040
                set materialattr 10060
                show
                """);
        // opening a plan of another attribute clears the rows on the form only
        assertTrue(out.startsWith("form: mpdm_materialplan EDIT 8\nenable: entry_supplynetwork[0] false\n"
                + "enable: entry_supplynetwork[1] false\nform: mpdm_materialplan ADDNEW "), out);
        // Switching the loaded plan to 10040 disables the entry networks and writes the change to
        // scope record 1.
        assertTrue(out.contains("enable: entry_supplynetwork[0] false\nsaved: msplan_matplanscop 1\n"), out);
        assertTrue(out.contains("enable: entry_supplynetwork[0] true\nenable: entry_supplynetwork[1] true\n"), out);
        // Only the network reference is cleared; its name column keeps the old text.
        assertTrue(out.contains("entry_operator=U1 entry_supplynetwork= entry_supplynetwork_name=网络一"), out);
    }

    @Test
    void submitOrAuditLocksAllFieldsAndUnsubmitFreesThem() {
        // Submit saves status B and disables every field. Unsubmit enables them again, and audit
        // saves status C and locks them. Close then asks nothing, because the audit saved the last
        // change.
        String out = ScriptHost.run(DATA + OPEN_PLAN + "op submit\nop unsubmit\nset lotpolicy C\nop audit\nclose\n");
        assertTrue(out.contains("saved: mpdm_materialplan 7 status B\n"
                + "enable: masterid,material,materialplan,createorg,useorg,showcreateorg,ctrlstrategy,status,"), out);
        assertTrue(out.contains(",creator,createtime,entry false\n"), out);
        assertTrue(out.contains(",creator,createtime,entry true\n"), out);
        assertTrue(out.contains("saved: mpdm_materialplan 7 status C\nenable: masterid,material,")
                && out.endsWith("closed: mpdm_materialplan\n"), out);
    }

    @Test
    void createOrgTakesItsCtrlStrategy() {
        String out = ScriptHost.run(DATA + "open mpdm_materialplan\nset createorg 2\nshow\nset createorg 1\nshow\nset createorg null\nshow\n");
        // Every create-org change clears useorg and showcreateorg. Org 2 has no strategy row of
        // its own, so it takes 2 from the row without an org.
        assertTrue(out.contains("value: createorg = O2\nvalue: useorg = \nvalue: showcreateorg = \nvalue: ctrlstrategy = 2\n"), out);
        assertTrue(out.contains("value: createorg = O1\nvalue: useorg = \nvalue: showcreateorg = \nvalue: ctrlstrategy = 5\n"), out);
        // Clearing the create org leaves the strategy at 5 and raises no exception.
        assertTrue(out.contains("value: createorg = \nvalue: useorg = \nvalue: showcreateorg = \nvalue: ctrlstrategy = 5\n")
                && !out.contains("exception:"), out);
    }

    @Test
    void eachPickerSetsItsOwnFieldAndTypingANameClearsItsId() {
        String out = ScriptHost.run(DATA + OPEN_PLAN + """
                click supplynetworkname
                return [1]
                click manufacturegroupname
                return [1]
                show
                set supplynetworkname 手填
                show
                """);
        // The network picker lists only SN1: SN2 is not status C, and SN3 belongs to org 2.
        assertTrue(out.contains("form: bos_listf7 mrp_definitionsupply\nfilter: createorg = 1 and status = C and enable = 1\n"
                + "row: 1 SN1 网络一\nreturn: [1]\nclosed: bos_listf7\n"), out);
        // The manufacturing-group pick leaves specifiedperiod at 0 with no name, so it does not
        // touch the period fields.
        assertTrue(out.contains("value: specifiedperiod = 0\nvalue: specifiedperiodname = \n"), out);
        assertTrue(out.contains("value: manufacturegroup = 1\nvalue: manufacturegroupname = 每周\n"), out);
        assertTrue(out.contains("value: supplynetwork = SN1\nvalue: supplynetworkname = 网络一\n"), out);
        // Typing a network name by hand clears the reference but keeps the typed text.
        assertTrue(out.contains("value: supplynetwork = \nvalue: supplynetworkname = 手填\n"), out);
    }

    @Test
    void operatorListsHoldThePlanGroupsValidOperators() {
        String out = ScriptHost.run(DATA + OPEN_PLAN + "f7 operator\nf7 entry_operator 1\nopen mpdm_materialplan\nf7 operator\n");
        // On plan 7, the head picker and the row 1 picker both offer only user 1. G1's operator 2
        // is invalid and G2 is not a JHZ group.
        assertTrue(out.contains("form: bos_listf7 bos_user\nfilter: id in (1)\nrow: 1 U1 张三\n"
                + "form: bos_listf7 bos_user\nfilter: id in (1)\nrow: 1 U1 张三\n"), out);
        // On a new plan without a create org, the list holds 1 and 3, taken from JHZ groups G1 and
        // G3 across both orgs.
        assertTrue(out.contains("filter: id in (1,3)\nrow: 1 U1 张三\nrow: 3 U3 王五\n"), out);
    }

    @Test
    void operatorListIsEmptyWithoutOperatorGroupsInTheMetadata() {
        // After the bd_operatorgroup design row is deleted from the metadata store, the operator
        // filter becomes an empty id list.
        String out = ScriptHost.run(DATA + "sql meta DELETE FROM T_META_ENTITYDESIGN WHERE fnumber = 'bd_operatorgroup'\n"
                + OPEN_PLAN + "f7 operator\n");
        assertTrue(out.endsWith("form: bos_listf7 bos_user\nfilter: id in ()\n"), out);
    }

    @Test
    void materialListsLeaveOutFeaturesAndTheMaterialItself() {
        String out = ScriptHost.run(DATA + "open mpdm_materialplan\nf7 materialplan\nclose\nf7 masterid\nclose\nset masterid 11\nf7 materialplan\nclose\n");
        // With no material chosen, the materialplan picker prints a message and still lists every
        // material unfiltered.
        assertTrue(out.contains("success: \u8bf7\u5148\u9009\u62e9\u7269\u6599\u3002\nform: bos_listf7 bd_material\noptions: cmbstandardlst\nnode: 8609760E-EF83-4775-A9FF-CCDEC7C0B689 物料分组\nrow: 11 M1 \nrow: 12 M2 \nrow: 13 M3 \n"), out);
        // The masterid picker leaves out configproperties 3, which is M2.
        assertTrue(out.contains("filter: configproperties != 3\nrow: 11 M1 \nrow: 13 M3 \n"), out);
        // Once masterid is 11, the materialplan picker leaves out material 11 itself.
        assertTrue(out.contains("filter: id != 11\nrow: 12 M2 \nrow: 13 M3 \n"), out);
    }

    @Test
    void savingChecksThePermissionUnlessFromAConversion() {
        String out = ScriptHost.run(DATA + """
                open mpdm_materialplan
                set createorg 1
                op save
                perm 1 mpdm_materialplan 47156aff000000ac all
                op save
                show
                user 2
                open botp_convertresult
                child mpdm_materialplan
                op save
                set createorg 2
                op save
                show
                """);
        // The first save is refused for lack of permission. After the grant, the save passes
        // appnumber sbd and stores id 8.
        assertTrue(out.contains("error: \u65e0\u201c\u7269\u6599\u8ba1\u5212\u4fe1\u606f\u201d\u7684\u201c\u65b0\u589e\u201d\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002\noption: save appnumber=sbd\n"
                + "saved: mpdm_materialplan 8\nvalue: id = 8\n"), out);
        // from a conversion, an empty create org is left to the save
        assertTrue(out.contains("form: mpdm_materialplan ADDNEW\noption: save appnumber=sbd\nsaved: mpdm_materialplan 9\n"), out);
        // In the conversion child, user 2 has no permission but can still save. After createorg 2
        // is set, the save passes it as createOrg and useorg follows it.
        assertTrue(out.contains("option: save createOrg=2\nsaved: mpdm_materialplan 9\nvalue: id = 9\nvalue: masterid = \nvalue: material = \n"
                + "value: materialplan = \nvalue: createorg = O2\nvalue: useorg = O2\n"), out);
    }

    @Test
    void saveFromMaterialMakesTheCreateOrgTheUseOrg() {
        String out = ScriptHost.run(DATA + OPEN_PLAN + """
                perm 1 mpdm_materialplan 47156aff000000ac all
                set createorg 2
                op save
                show
                """);
        // Opened from a material, the save passes the new create org as useOrgID, and the use org
        // becomes O2.
        assertTrue(out.contains("option: save useOrgID=2\nsaved: mpdm_materialplan 7\n"), out);
        assertTrue(out.contains("value: createorg = O2\nvalue: useorg = O2\n"), out);
    }

    @Test
    void changingARowSyncsThePlanScopeOrRestoresTheOldValue() {
        String out = ScriptHost.run(DATA + OPEN_PLAN + """
                set entry_plantype LRP 0
                set entry_operator null 1
                show
                open msplan_matplanscop 1
                show
                """);
        // Row 0's plan type change is saved to scope record 1 with a success message. Clearing row
        // 1's operator fails validation, so a tip reports the row error instead.
        assertTrue(out.contains("saved: msplan_matplanscop 1\nsuccess: \u7269\u6599\u4e0e\u8ba1\u5212\u8303\u56f4\u5173\u7cfb\u8868\u540c\u6b65\u4fee\u6539\u6210\u529f\u3002\n"
                + "tip: \u7269\u6599\u4e0e\u8ba1\u5212\u8303\u56f4\u5173\u7cfb\u8868\u540c\u6b65\u4fee\u6539\u5931\u8d25\uff1a\n计划范围第2行：计划员 必须录入。\n"), out);
        // The failed row is restored to its old operator U2.
        assertTrue(out.contains("row: entry[1] entry_planscope_name=华南 entry_plantype=MPS entry_operator=U2 "), out);
        // Reopening scope record 1 shows LRP on row 0 and U2 still on row 1.
        assertTrue(out.contains("row: entrymatplanscop[0] planscope=PS1 plantype=LRP operator=U1 "), out);
        assertTrue(out.contains("row: entrymatplanscop[1] planscope=PS2 plantype=MPS operator=U2 "), out);
    }

    @Test
    void closingAfterEntryEditsDoesNotAskButAfterHeadEditsDoes() {
        String out = ScriptHost.run(DATA + """
                open mpdm_materialplan 7
                set entry_is_used true 1
                set entry_supplynetwork_name 改名 1
                close
                open mpdm_materialplan
                set lotpolicy C
                close
                """);
        // Row edits on plan 7 are written to the scope record at once, so closing asks nothing.
        assertTrue(out.contains("success: \u7269\u6599\u4e0e\u8ba1\u5212\u8303\u56f4\u5173\u7cfb\u8868\u540c\u6b65\u4fee\u6539\u6210\u529f\u3002\nclosed: mpdm_materialplan\n"), out);
        // A head change on an unsaved new plan makes close ask for confirmation.
        assertTrue(out.endsWith("confirm: 数据已修改，是否不保存直接关闭？\n"), out);
    }
}
