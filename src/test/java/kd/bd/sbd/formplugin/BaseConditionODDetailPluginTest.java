/*
 * Checks the due-date detail dialog: loading fields from the passed JSON, validating the monthly
 * settlement day, and clearing fields when the type changes.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class BaseConditionODDetailPluginTest {
    @Test
    void monthlyStatementNeedsASettlementDayFrom1To31() {
        String out = ScriptHost.run("""
                open bd_conditionduedatedetail CONFIRMTYPEDETAIL={"CONFIRMTYPE":"B","DETAIL":{"DATA":{"odmonth":2,"odday":5}}}
                show
                set confirmtype C
                set monsettlementday 32
                click btnok
                set monsettlementday 25
                set monodday 10
                click btnok
                """);
        // The passed JSON fills the type and its fields on open.
        assertTrue(out.contains("value: confirmtype = B\nvalue: odmonth = 2\nvalue: odday = 5\n"), out);
        // Day 32 is rejected with a tip and the dialog stays open. With 25 it returns the type,
        // its fields (with the unset month given as 0) and a description, then closes.
        assertTrue(out.contains("tip: 请输入正确的账单结算日。\nreturn: {CONFIRMTYPE=C, DETAIL={DATA={monodmonth=0,"
                + " monsettlementday=25, monodday=10}, DESC=账单结算日 = 25;结算后顺延月数 = 0;结算后顺延天数 = 10;}}\n"
                + "closed: bd_conditionduedatedetail\n"), out);
    }

    @Test
    void changingTheTypeClearsTheOldTypesFieldsButTheSettlementDay() {
        String out = ScriptHost.run("""
                open bd_conditionduedatedetail
                set confirmtype C
                set monsettlementday 20
                set monodmonth 1
                set confirmtype B
                set odday 3
                set confirmtype A
                show
                click btnok
                """);
        // Switching from C to B kept monsettlementday 20 but cleared monodmonth, and switching to
        // A cleared the B fields too.
        assertTrue(out.contains("value: confirmtype = A\nvalue: odmonth = \nvalue: odday = \nvalue: monsettlementday = 20\n"
                + "value: monodmonth = \nvalue: monodday = \n"), out);
        // Type A carries no fields, so DATA is empty and DESC is blank, although monsettlementday
        // still holds 20.
        assertTrue(out.contains("return: {CONFIRMTYPE=A, DETAIL={DATA={}, DESC=}}"), out);
    }
}
