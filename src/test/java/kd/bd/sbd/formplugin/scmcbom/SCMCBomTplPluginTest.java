/*
 * Exercises the scmc_bomtpl form and its import. It covers the version picker, whether the BOM
 * type makes the version required, clearing the version when the product changes, and the defaults
 * a component material brings. It also checks component validity dates and the import checks and
 * defaults. DATA holds units, materials, two BOM types and five versions that differ in material,
 * enable flag and date range.
 */
package kd.bd.sbd.formplugin.scmcbom;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class SCMCBomTplPluginTest {
    /**
     * C2 has no base unit, and T1 requires versions while T2 does not. V1 and V4 are current for
     * P1 but V4 has enable 0; V2's range has ended, V3 belongs to C1 and V5's range has not begun.
     */
    static final String DATA = """
            data bd_measureunits [{"id":1,"number":"PCS","name":"个"},{"id":2,"number":"KG","name":"千克"}]
            data bd_material [{"id":11,"number":"P1","baseunit":1},{"id":12,"number":"C1","baseunit":2},{"id":13,"number":"C2"}]
            data scmc_bomtype [{"id":21,"number":"T1","isversion":true},{"id":22,"number":"T2","isversion":false}]
            data scmc_bomversion [{"id":31,"number":"V1","material":11,"effectdate":"2020-01-01","invaliddate":"2099-12-31"},\
            {"id":32,"number":"V2","material":11,"effectdate":"2020-01-01","invaliddate":"2021-12-31"},\
            {"id":33,"number":"V3","material":12,"effectdate":"2020-01-01","invaliddate":"2099-12-31"},\
            {"id":34,"number":"V4","material":11,"enable":"0","effectdate":"2020-01-01","invaliddate":"2099-12-31"},\
            {"id":35,"number":"V5","material":11,"effectdate":"2098-01-01","invaliddate":"2099-12-31"}]
            """;

    @Test
    void versionNeedsAProductAndListsOnlyItsValidVersions() {
        // The first f7 runs before any product is set and is cancelled with a tip; the second runs
        // for material 11.
        String out = ScriptHost.run(DATA + "open scmc_bomtpl\nf7 version\nset material 11\nf7 version\n");
        assertTrue(out.contains("tip: 请选择产品编码。\ncancel: f7 version\n"), out);
        assertTrue(out.contains("form: bos_listf7 scmc_bomversion\nfilter: (material.id = 11 and (effectdate <= "), out);
        // V4 is offered although its enable flag is 0, so the picker filters on material and dates
        // but not on that flag.
        assertTrue(out.contains("row: 31 V1 \nrow: 34 V4 \n"), out);
        assertFalse(out.contains("row: 32") || out.contains("row: 33") || out.contains("row: 35"), out);
    }

    @Test
    void bomTypeMakesTheVersionMustInputOnChangeOpenAndUnaudit() {
        // Setting the type to T1 and then T2 toggles the required flag. A stored template of type
        // T1 sets the flag on open and again after unaudit.
        String out = ScriptHost.run(DATA + """
                open scmc_bomtpl
                set type 21
                set type 22
                data scmc_bomtpl {"id":1,"type":21,"status":"C"}
                open scmc_bomtpl 1
                op unaudit
                """);
        assertTrue(out.contains("form: scmc_bomtpl ADDNEW\nmustinput: version true\nmustinput: version false\n"
                + "form: scmc_bomtpl EDIT 1\nmustinput: version true\nsaved: scmc_bomtpl 1 status A\nmustinput: version true\n"), out);
    }

    @Test
    void anotherProductClearsTheVersion() {
        String out = ScriptHost.run(DATA + "open scmc_bomtpl\nset material 11\nset version 31\nshow\nset material 12\nshow\n");
        assertTrue(out.contains("value: material = P1\nvalue: version = V1\n"), out);
        assertTrue(out.contains("value: material = C1\nvalue: version = \n"), out);
    }

    @Test
    void componentTakesItsBaseUnitAndQuantitiesOneOverOne() {
        String out = ScriptHost.run(DATA + """
                open scmc_bomtpl
                addrow entry
                addrow entry
                set entryqtynumerator 3 0
                set entrymaterial 12 0
                set entrymaterial 13 1
                show
                set entryqtydenominator 4 0
                set entrymaterial null 0
                show
                """);
        // Setting a material fills its base unit, or leaves the unit empty for C2, which has none.
        // It also resets both quantities to 1, overwriting the numerator 3 entered earlier.
        assertTrue(out.contains("row: entry[0] entrymaterial=C1 entryunit=KG entryqtynumerator=1 entryqtydenominator=1 entryvaliddate= entryinvaliddate=\n"
                + "row: entry[1] entrymaterial=C2 entryunit= entryqtynumerator=1 entryqtydenominator=1 "), out);
        // Clearing the material empties the unit and again sets both quantities to 1, overwriting
        // the denominator 4.
        assertTrue(out.contains("row: entry[0] entrymaterial= entryunit= entryqtynumerator=1 entryqtydenominator=1 "), out);
    }

    @Test
    void emptyOrReversedValidityDatesAreRefusedAndTheOldDateRestored() {
        // On row 1 the invalid date is set both before and after the valid date, and then both
        // dates are cleared; each refused change must put the previous value back.
        String out = ScriptHost.run(DATA + """
                open scmc_bomtpl
                addrow entry
                addrow entry
                set entryvaliddate 2026-01-10 1
                set entryinvaliddate 2026-01-05 1
                set entryinvaliddate 2026-01-10 1
                set entryvaliddate 2026-02-01 1
                set entryvaliddate null 1
                set entryinvaliddate null 1
                show
                """);
        // The two ordering tips come from an invalid date earlier than the valid date and from
        // moving the valid date past it; one tip each follows for clearing.
        assertTrue(out.contains("tip: 组件明细第2行“失效日期”必须大于等于“生效日期”。\n"
                + "tip: 组件明细第2行“失效日期”必须大于等于“生效日期”。\n"
                + "tip: 组件明细第2行“生效日期”不能为空。\ntip: 组件明细第2行“失效日期”不能为空。\n"), out);
        // Rows added without a material keep quantities 0, and both dates end on the last accepted
        // values.
        assertTrue(out.contains("row: entry[1] entrymaterial= entryunit= entryqtynumerator=0 entryqtydenominator=0 "
                + "entryvaliddate=2026-01-10 entryinvaliddate=2026-01-10\n"), out);
    }

    @Test
    void importRefusesAMissingOrUnusableVersionAndBadComponents() {
        // Record 0 has type T1 but no version, and records 1 to 4 name versions that are ended,
        // another material's, disabled and not yet begun. Record 5 has no type, so no version
        // error is raised; its components repeat the product and reverse the dates.
        String out = ScriptHost.run(DATA + """
                import scmc_bomtpl [{"type":{"number":"T1"},"material":{"number":"P1"}},\
                {"material":{"number":"P1"},"version":{"number":"V2"}},{"material":{"number":"P1"},"version":{"number":"V3"}},\
                {"material":{"number":"P1"},"version":{"number":"V4"}},{"material":{"number":"P1"},"version":{"number":"V5"}},\
                {"material":{"number":"P1"},"entry":[{"entrymaterial":{"number":"P1"}},\
                {"entrymaterial":{"number":"C1"},"entryvaliddate":"2026-03-01","entryinvaliddate":"2026-02-01"}]}]
                """);
        String usable = "导入失败，不满足版本号可用、已审核、有效，请修改后重试。\n";
        // Because equals is used, no saved line may appear, so each record was rejected; record 5
        // reports both of its problems.
        assertTrue(out.equals("error: row 0: 版本号不能为空。\nerror: row 1: " + usable + "error: row 2: " + usable
                + "error: row 3: " + usable + "error: row 4: " + usable
                + "error: row 5: 导入失败，组件编码与产品编码不允许一致，请修改后重试。\n"
                + "error: row 5: 导入失败，不满足生效日期≤失效日期，请修改后重试。\n"), out);
    }

    @Test
    void importDefaultsStatusEnableAndUnitAndStretchesTheDatesToWholeDays() {
        String out = ScriptHost.run(DATA + """
                import scmc_bomtpl [{"type":{"number":"T1"},"material":{"number":"P1"},"version":{"number":"V1"},\
                "entry":[{"entrymaterial":{"number":"C1"},"entryvaliddate":"2026-01-01 08:30:00","entryinvaliddate":"2026-12-31"},\
                {"entrymaterial":{"number":"C2"},"entryunit":{"number":"PCS"}}]},\
                {"material":{"number":"P1"},"status":"B","enable":"0","entry":[{"entrymaterial":{"number":"C1"},"entryunit":{"number":"PCS"}}]}]
                open scmc_bomtpl 1
                show
                open scmc_bomtpl 2
                show
                """);
        // Missing status and enable become A and 1, and a missing unit becomes the material's base
        // unit. The valid date shows no time of day, while the invalid date moves to the end of
        // its day; imported quantities stay 0.
        assertTrue(out.contains("value: status = A\nvalue: enable = 1\n"
                + "row: entry[0] entrymaterial=C1 entryunit=KG entryqtynumerator=0 entryqtydenominator=0 "
                + "entryvaliddate=2026-01-01 entryinvaliddate=2026-12-31 23:59:59\n"
                + "row: entry[1] entrymaterial=C2 entryunit=PCS entryqtynumerator=0 entryqtydenominator=0 entryvaliddate= entryinvaliddate=\n"), out);
        // Status, enable and unit given in the record are kept, even a unit that differs from the
        // base unit KG.
        assertTrue(out.contains("value: status = B\nvalue: enable = 0\nrow: entry[0] entrymaterial=C1 entryunit=PCS "), out);
    }
}
