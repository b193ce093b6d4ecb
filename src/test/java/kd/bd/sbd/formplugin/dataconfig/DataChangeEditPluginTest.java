/*
 * Checks how a bill form applies a data configuration. For each bill status it sets mustinput,
 * visibility and enabling on the configured fields, and it passes the layout to save and submit. A
 * configuration is chosen by the form's layout, audited status, enable flag and newest modifytime,
 * and, when a service is named, by that service's answer, which the script supplies as a setting.
 * LAYOUTS is shared with the list test.
 */
package kd.bd.sbd.formplugin.dataconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class DataChangeEditPluginTest {
    /**
     * Two layouts of msplan_databill, L1 numbered like the entity and L2 with a suffix, plus two
     * bills, the second in status C.
     */
    static final String LAYOUTS = """
            data bos_formmeta [{"id":"L1","number":"msplan_databill","modeltype":"BillFormModel","entityid":"msplan_databill"},{"id":"L2","number":"msplan_databill_x","modeltype":"BillFormModel","entityid":"msplan_databill"}]
            data msplan_databill [{"id":1,"billno":"B001"},{"id":2,"billno":"B002","status":"C"}]
            """;
    /** Columns per status: visible (vnew, vedit, vview, vsubmit, vaudit) and locked (enabled, editenabled, ...). */
    private static final String CONFIG = LAYOUTS + """
            data msplan_dataconfig {"id":1,"status":"C","enable":"1","layoutsolution":"L1","modifytime":"2024-01-01","entryentity":[{"fieldkey":"qty","mustinput":true,"vnew":true,"vedit":true,"vview":true,"vsubmit":true,"editenabled":true,"submitenabled":true,"auditenabled":true},{"fieldkey":"remark","vedit":true,"vsubmit":true,"vaudit":true,"enabled":true,"submitenabled":true},{"fieldkey":"nofield","mustinput":true,"vnew":true}]}
            """;
    /**
     * New status: qty has vnew and no enabled flag, so it is shown and editable. Remark has
     * enabled set, which locks it, and no vnew, which hides it. Nofield prints nothing because the
     * bill has no such field.
     */
    private static final String ADDNEW = "mustinput: qty true\nvisible: qty true\nenable: qty true\nvisible: remark false\nenable: remark false\n";
    /**
     * Edit status: editenabled locks qty, while remark, with vedit and no editenabled, is shown
     * and editable.
     */
    private static final String EDIT = "mustinput: qty true\nvisible: qty true\nenable: qty false\nvisible: remark true\nenable: remark true\n";
    /**
     * Submit status: submitenabled is set on both fields, so both are locked.
     */
    private static final String SUBMIT = "mustinput: qty true\nvisible: qty true\nenable: qty false\nvisible: remark true\nenable: remark false\n";
    /**
     * Audit status: qty lacks vaudit and is hidden, while remark has vaudit and no auditenabled
     * and stays editable. The mustinput on qty holds in every status.
     */
    private static final String AUDIT = "mustinput: qty true\nvisible: qty false\nenable: qty false\nvisible: remark true\nenable: remark true\n";

    @Test
    void showAppliesTheConfigOfTheBillStatus() {
        // View mode prints only mustinput and visibility, taken from vview, with no enable lines.
        // The SUBMIT and AUDIT opens use bill 2.
        String out = ScriptHost.run(CONFIG + "open msplan_databill\nopen msplan_databill 1\nopen msplan_databill 1 VIEW\n"
                + "open msplan_databill 2 SUBMIT\nopen msplan_databill 2 AUDIT\n");
        assertEquals("form: msplan_databill ADDNEW\n" + ADDNEW + "form: msplan_databill EDIT 1\n" + EDIT
                + "form: msplan_databill VIEW 1\nmustinput: qty true\nvisible: qty true\nvisible: remark false\n"
                + "form: msplan_databill SUBMIT 2\n" + SUBMIT + "form: msplan_databill AUDIT 2\n" + AUDIT, out);
    }

    @Test
    void saveAndSubmitHandOnTheLayoutAndOperationsReapplyTheConfig() {
        // Save and submit each carry layoutsolution=L1 as an operation option. Every operation
        // then reapplies the settings of the status it leaves the bill in, so unsubmit and
        // unaudit, which pass no option, return to the edit settings.
        String out = ScriptHost.run(CONFIG + "open msplan_databill\nop save\nop submit\nop unsubmit\nop submit\nop audit\nop unaudit\n");
        assertEquals("form: msplan_databill ADDNEW\n" + ADDNEW
                + "option: save layoutsolution=L1\nsaved: msplan_databill 3\n" + EDIT
                + "option: submit layoutsolution=L1\nsaved: msplan_databill 3 status B\n" + SUBMIT
                + "saved: msplan_databill 3 status A\n" + EDIT
                + "option: submit layoutsolution=L1\nsaved: msplan_databill 3 status B\n" + SUBMIT
                + "saved: msplan_databill 3 status C\n" + AUDIT + "saved: msplan_databill 3 status A\n" + EDIT, out);
    }

    @Test
    void theNewestAuditedEnabledConfigOfTheLayoutWinsWhenItsServiceAgrees() {
        // Config 2 belongs to L2, config 3 is not audited (status A) and config 4 is disabled, so
        // only 1 and the newer 5 qualify. Config 5 wins only when the isActive setting is true;
        // otherwise config 1 applies.
        String script = CONFIG + """
                data msplan_dataconfig {"id":2,"status":"C","enable":"1","layoutsolution":"L2","modifytime":"2024-02-01","entryentity":[{"fieldkey":"billno","mustinput":true}]}
                data msplan_dataconfig {"id":3,"status":"A","enable":"1","layoutsolution":"L1","modifytime":"2024-03-01","entryentity":[{"fieldkey":"billno","mustinput":true}]}
                data msplan_dataconfig {"id":4,"status":"C","enable":"0","layoutsolution":"L1","modifytime":"2024-04-01","entryentity":[{"fieldkey":"billno","mustinput":true}]}
                data msplan_dataconfig {"id":5,"status":"C","enable":"1","layoutsolution":"L1","modifytime":"2024-05-01","classpath":"kd.msplan.ServiceFactory","appid":"msplan","servicename":"DataConfigService","methodname":"isActive","entryentity":[{"fieldkey":"billno","mustinput":true,"vnew":true}]}
                """;
        String refused = ScriptHost.run(script + "setting msplan.DataConfigService.isActive false\nopen msplan_databill\n");
        assertEquals("form: msplan_databill ADDNEW\n" + ADDNEW, refused);
        String agreed = ScriptHost.run(script + "setting msplan.DataConfigService.isActive true\nopen msplan_databill\n");
        assertEquals("form: msplan_databill ADDNEW\nmustinput: billno true\nvisible: billno true\nenable: billno true\n", agreed);
    }

    @Test
    void aBaseFormLayoutIsLookedUpAmongTheBaseFormLayouts() {
        // The configuration names L3, a BaseFormModel layout with the same number as L1, and it is
        // still applied to the bill.
        String out = ScriptHost.run("""
                data bos_formmeta [{"id":"L1","number":"msplan_databill","modeltype":"BillFormModel","entityid":"msplan_databill"},{"id":"L3","number":"msplan_databill","modeltype":"BaseFormModel","entityid":"msplan_databill"}]
                data msplan_dataconfig {"id":1,"status":"C","enable":"1","layoutsolution":"L3","entryentity":[{"fieldkey":"qty","mustinput":true,"vnew":true}]}
                open msplan_databill
                """);
        assertEquals("form: msplan_databill ADDNEW\nmustinput: qty true\nvisible: qty true\nenable: qty true\n", out);
    }

    @Test
    void withoutAConfigTheBillIsLeftAsItIs() {
        // With no msplan_dataconfig record nothing is set on opening, yet save still passes the
        // layout option.
        String out = ScriptHost.run(LAYOUTS + "open msplan_databill 1\nop save\n");
        assertEquals("form: msplan_databill EDIT 1\noption: save layoutsolution=L1\nsaved: msplan_databill 1\n", out);
    }
}
