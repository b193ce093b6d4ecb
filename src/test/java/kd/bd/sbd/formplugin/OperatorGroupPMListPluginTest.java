/*
 * Checks that the purchase operator-group list filters on group type CGZ, with no biztype
 * parameter given.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class OperatorGroupPMListPluginTest {
    @Test
    void thePurchaseGroupListShowsPurchaseGroupsOnly() {
        // Of the four fixture groups, only G1 of type CGZ is listed.
        String out = ScriptHost.run(OperatorGroupBizListPluginTest.GROUPS + "list bd_operatorgroup_pm\n");
        assertEquals("form: bos_list bd_operatorgroup\nfilter: operatorgrouptype = CGZ\nrow: 1 G1 \n", out);
    }
}
