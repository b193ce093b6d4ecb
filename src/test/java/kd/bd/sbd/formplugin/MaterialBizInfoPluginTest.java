/*
 * Scripts the purchase and sales info forms through ScriptHost and checks substrings of the
 * printed output. The scenarios are opening from a material with a passed material, use org and
 * base unit; saving after the create org is changed; and saving the child form of a conversion
 * result. Each test prepends DATA, which seeds two orgs, one user, two materials, two units and a
 * control strategy of 5 that exists only for the purchase entity under create org 1.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialBizInfoPluginTest {
    /**
     * Each data line loads records of one entity, as one object or an array, and the ids in it are
     * what the open parameters and set lines refer to.
     */
    private static final String DATA = """
            data bos_org [{"id":1,"number":"O1","name":"总部"},{"id":2,"number":"O2","name":"工厂"}]
            data bos_user {"id":1,"number":"U1","name":"张三"}
            data bd_material [{"id":11,"number":"M1"},{"id":13,"number":"M3"}]
            data bd_measureunits [{"id":1,"number":"PCS","name":"个"},{"id":2,"number":"KG","name":"千克"}]
            data bos_ctrlstrategy {"entity":"bd_materialpurchaseinfo","createorg":1,"ctrlstrategy":"5"}
            """;

    @Test
    void openFromMaterialPrefillsHidesAndLocks() {
        // The purchase form is passed baseunit 2, so both of its units print KG. The sales form
        // uses org 2, which has no strategy row, so its ctrlstrategy prints empty and its sales
        // unit comes from baseunit 1.
        String out = ScriptHost.run(DATA + """
                open bd_materialpurchaseinfo {"openFromMaterial":true,"materialid":11,"useorg":1,"baseunit":2,"isAllEnable":true}
                show
                open bd_materialsalinfo {"openFromMaterial":true,"materialid":13,"useorg":2,"baseunit":1}
                show
                """);
        // contains matches this text exactly, so a change in the order or wording of any hidden,
        // locked or prefilled line fails the test.
        assertTrue(out.contains("visible: fs_materialinfo false\nvisible: materialinfo false\nvisible: titleapanel false\n"
                + "visible: createorg false\nstyle: conentpanel bc=#FFFFFF\nenable: showcreateorg false\n"
                + "enable: masterid,createorg,useorg,showcreateorg,ctrlstrategy,purchaseunit,baseunit,status,creator,createtime,"
                + "material,purchasepriceunit,maxbillqty,maxbillbaseqty,minbillqty,minbillbaseqty,packingqty,packingbaseqty,"
                + "iscontrolqty,receiverateup,receiveratedown,iscontrolday,receivedayup,receivedaydown false\n"
                + "value: id = 0\nvalue: masterid = M1\nvalue: createorg = O1\nvalue: useorg = O1\nvalue: showcreateorg = O1\n"
                + "value: ctrlstrategy = 5\nvalue: purchaseunit = KG\nvalue: baseunit = KG\nvalue: status = A\n"
                + "value: creator = \nvalue: createtime = \n"), out);
        assertTrue(out.contains("enable: showcreateorg false\nvalue: id = 0\nvalue: masterid = M3\nvalue: createorg = O2\n"
                + "value: useorg = O2\nvalue: showcreateorg = O2\nvalue: ctrlstrategy = \nvalue: salesunit = PCS\n"
                + "value: status = A\nvalue: creator = U1\n"), out);
    }

    @Test
    void saveFromMaterialMakesTheCreateOrgTheUseOrgAndTheStoredRecordShowsIt() {
        // The create org is set to 2 after opening with use org 1, so the save option carries
        // useOrgID=2 and the reopened record 1 prints O2 for create, use and shown create org.
        String out = ScriptHost.run(DATA + """
                open bd_materialpurchaseinfo {"openFromMaterial":true,"materialid":11,"useorg":1}
                set createorg 2
                op save
                open bd_materialpurchaseinfo 1
                show
                """);
        assertTrue(out.contains("option: save appnumber=sbd\noption: save useOrgID=2\nsaved: bd_materialpurchaseinfo 1\n"), out);
        assertTrue(out.contains("form: bd_materialpurchaseinfo EDIT 1\nvisible: showcreateorg false\nvalue: id = 1\n"
                + "value: masterid = M1\nvalue: createorg = O2\nvalue: useorg = O2\nvalue: showcreateorg = O2\n"), out);
    }

    @Test
    void conversionResultMakesTheCreateOrgTheUseOrg() {
        // The child form is saved twice, once before any create org is set and once after set
        // createorg 1; only the second save carries the createOrg option, and both store record 1.
        String out = ScriptHost.run(DATA + """
                open botp_convertresult
                child bd_materialsalinfo
                op save
                set createorg 1
                op save
                show
                """);
        // an empty create org is left to the save
        assertTrue(out.contains("form: bd_materialsalinfo ADDNEW\nvisible: showcreateorg false\noption: save appnumber=sbd\n"
                + "saved: bd_materialsalinfo 1\noption: save appnumber=sbd\noption: save createOrg=1\nsaved: bd_materialsalinfo 1\n"
                + "value: id = 1\nvalue: masterid = \nvalue: createorg = O1\nvalue: useorg = O1\n"), out);
    }
}
