/*
 * Checks the operator-group list: the biztype parameter limits the rows to one group type, and
 * list operations that change groups empty the msbd_operator cache while others keep it.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class OperatorGroupBizListPluginTest {
    /**
     * One group of each of the four types. The PM and SM list tests reuse these rows.
     */
    static final String GROUPS = "data bd_operatorgroup [{\"id\":1,\"number\":\"G1\",\"operatorgrouptype\":\"CGZ\"},"
            + "{\"id\":2,\"number\":\"G2\",\"operatorgrouptype\":\"XSZ\"},{\"id\":3,\"number\":\"G3\",\"operatorgrouptype\":\"JHZ\"},"
            + "{\"id\":4,\"number\":\"G4\",\"operatorgrouptype\":\"ZJZ\"}]\n";

    @Test
    void theListShowsTheGroupsOfItsTypeOnlyAndAllWithoutOne() {
        String out = ScriptHost.run(GROUPS + """
                list bd_operatorgroup biztype=XSZ
                list bd_operatorgroup biztype=JHZ
                list bd_operatorgroup biztype=ZJZ
                list bd_operatorgroup biztype=XXX
                """);
        // An unknown type (XXX) adds no filter line and lists all four groups. Names are empty, so
        // each row ends in a space that the "\n\" escape keeps.
        assertEquals("""
                form: bos_list bd_operatorgroup {biztype=XSZ}
                filter: operatorgrouptype = XSZ
                row: 2 G2 \n\
                form: bos_list bd_operatorgroup {biztype=JHZ}
                filter: operatorgrouptype = JHZ
                row: 3 G3 \n\
                form: bos_list bd_operatorgroup {biztype=ZJZ}
                filter: operatorgrouptype = ZJZ
                row: 4 G4 \n\
                form: bos_list bd_operatorgroup {biztype=XXX}
                row: 1 G1 \n\
                row: 2 G2 \n\
                row: 3 G3 \n\
                row: 4 G4 \n\
                """, out);
    }

    @Test
    void listOperationsThatChangeGroupsClearTheOperatorCacheOthersKeepIt() {
        // The cache is filled before each operation and printed after it.
        String out = ScriptHost.run(GROUPS + """
                cache msbd_operator 1001 张三
                list bd_operatorgroup biztype=CGZ
                select billlistap 0
                op submit
                cache msbd_operator
                op disable
                cache msbd_operator
                cache msbd_operator 1001 张三
                item tbldel
                cache msbd_operator
                """);
        // Submit saves the group with status B and leaves the cache alone. Disable empties it.
        // After it is filled again, deleting through tbldel also empties it.
        assertEquals("""
                form: bos_list bd_operatorgroup {biztype=CGZ}
                filter: operatorgrouptype = CGZ
                row: 1 G1 \n\
                saved: bd_operatorgroup 1 status B
                value: msbd_operator = {1001=张三}
                value: msbd_operator = {}
                deleted: bd_operatorgroup 1
                value: msbd_operator = {}
                """, out);
    }
}
