/*
 * Tests the lot code rule form, whose entry rows each take a lot code item and whose example field
 * previews the resulting lot number. The item type on a row decides which cells are enabled and
 * which format dialog opens. Each change rebuilds the example from the rows, their separators and
 * the rule's split sign. ITEMS seeds a user and five items, one of each type A to E, the first
 * with a name in two languages.
 */
package kd.bd.sbd.formplugin.lot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class LotCodeRulePluginTest {
    static final String ITEMS = """
            data bos_user {"id":1,"number":"u1","name":"张三"}
            data bd_lotcodeitem [{"id":1,"number":"T","name":{"zh_CN":"物料","en":"Mat"},"type":"A"},{"id":2,"number":"D","name":"日期","type":"B"},\
            {"id":3,"number":"S","name":"行号","type":"C"},{"id":4,"number":"C","name":"常量","type":"D"},{"id":5,"number":"N","name":"流水号","type":"E"}]
            """;
    /**
     * Enable lines for a row with no lot property, with every setting cell and the row separator
     * locked. It is formatted with the row index twice.
     */
    private static final String LOCKED = "enable: format,cutstyle,settingvalue,attusingmode,length,step,addchar,addstyle,isnumaccord[%d] false\n"
            + "enable: entrysplitsign[%d] false\n";

    @Test
    void aNewRowIsLockedAndItsCellsAskForTheLotProperty() {
        // A new rule hides pagepanel and its added row starts locked. Clicking into the row's
        // cells before a lot property is chosen yields a single tip asking for one.
        String out = ScriptHost.run(ITEMS + """
                open bd_lotcoderule
                addrow entryentity
                cell entryentity 0 format
                cell entryentity 0 lotprop
                """);
        assertEquals("form: bd_lotcoderule ADDNEW\nvisible: pagepanel false\n" + LOCKED.formatted(0, 0)
                + "tip: 请先选择批号属性。\n", out);
    }

    @Test
    void formatOfTheFocusedRowOpensTheDialogOfItsTypeAndTheChoiceComesBack() {
        // Row 0 takes the date item (type B), so format opens the date format dialog with
        // currentRow 0, and the returned yyMM fills format and formatvalue and sets length 4. Row
        // 1 takes the constant item and opens the plain format dialog. Double-clicking its first
        // entry picks 大写 (value A), so ab shows as AB after the current yyMM date in the example.
        String out = ScriptHost.run(ITEMS + """
                open bd_lotcoderule
                addrow entryentity
                set lotprop 2 0
                addrow entryentity
                set lotprop 4 1
                set settingvalue ab 1
                cell entryentity 0 format
                click format
                return {"format":"yyMM","currentRow":0}
                cell entryentity 1 format
                click format
                dblcell formatentry 0 format
                show
                """);
        assertTrue(out.contains("form: bos_coderule_dateformat ADDNEW {currentRow=0}"), out);
        assertTrue(out.contains("form: bd_lotcoderule_format ADDNEW {currentRow=1}"), out);
        assertTrue(out.contains("value: example = " + new SimpleDateFormat("yyMM").format(new Date()) + "AB\n"), out);
        assertTrue(out.contains("row: entryentity[0] lotprop=D attusingmode= format=yyMM formatvalue=yyMM settingvalue= length=4"), out);
        assertTrue(out.contains("row: entryentity[1] lotprop=C attusingmode= format=大写 formatvalue=A settingvalue=ab length=2"), out);
    }

    @Test
    void openingAStoredRuleSetsTheRowStatesAndTheExampleUnchanged() {
        // Stored row 0 uses the type-E item with setting 7 and length 3, and row 1 uses the type-A
        // item with mode B. On load each row gets the enable pattern of its type and mode. The
        // example pads 7 to 007, joins the rows with _ and shows the item name per language. The
        // form stays unchanged, and saving shows pagepanel.
        String out = ScriptHost.run(ITEMS + """
                data bd_lotcoderule {"id":1,"modifier":1,"splitsign":"_","entryentity":[{"lotprop":5,"settingvalue":"7","length":3},{"lotprop":1,"attusingmode":"B"}]}
                open bd_lotcoderule 1
                show
                op save
                """);
        assertTrue(out.startsWith("form: bd_lotcoderule EDIT 1\n"
                + "enable: format,cutstyle,settingvalue,attusingmode,length,step,addchar,addstyle,isnumaccord[0] true\n"
                + "enable: entrysplitsign[0] false\n"
                + "enable: attusingmode,format,addchar,addstyle,cutstyle,isnumaccord[0] false\n"
                + "enable: settingvalue,length,step[0] true\n"), out);
        assertTrue(out.contains("enable: settingvalue[1] false\nenable: attusingmode,format[1] true\n"
                + "enable: length,step,addchar,addstyle,cutstyle[1] false\nenable: settingvalue[1] false\n"), out);
        assertTrue(out.contains("value: example = 007_物料 (en: 007_Mat)\n"), out);
        assertTrue(out.contains("changed: false\nsaved: bd_lotcoderule 1\nvisible: pagepanel true\n"), out);
    }

    @Test
    void cutSetsTheDefaultsOfTheItemTypeAndTotalResetsTheFormat() {
        // Row 0 (type A, mode A) gets length 10, format 原样, and addstyle and cutstyle 1. Row 1
        // (type C) had format typed as x under mode A, and switching to mode B resets it to 原样
        // with length 3 and addchar and addstyle 0.
        String out = ScriptHost.run(ITEMS + """
                open bd_lotcoderule
                addrow entryentity
                set lotprop 1 0
                set attusingmode A 0
                addrow entryentity
                set lotprop 3 1
                set attusingmode A 1
                set format x 1
                set attusingmode B 1
                show
                """);
        assertTrue(out.contains("enable: settingvalue,step[1] false\nenable: attusingmode,length,addchar,addstyle,cutstyle[1] true\n"
                + "enable: format,cutstyle[1] false\n"), out);
        assertTrue(out.contains("enable: length,step,addchar,addstyle,cutstyle[1] false\nenable: settingvalue[1] false\n"), out);
        assertTrue(out.contains("row: entryentity[0] lotprop=T attusingmode=A format=原样 formatvalue=B settingvalue= length=10 step= "
                + "addchar= addstyle=1 cutstyle=1"), out);
        assertTrue(out.contains("row: entryentity[1] lotprop=S attusingmode=B format=原样 formatvalue=B settingvalue= length=3 step= "
                + "addchar=0 addstyle=0 cutstyle="), out);
    }

    @Test
    void constantLengthFollowsItsValueAndChangesRebuildTheExample() {
        // The constant PX gives its row length 2. The type-E row with setting 1 and length 4 pads
        // to 0001, and the / set as row 1's separator is used instead of the rule's -, so the
        // example reads PX/0001. Deleting row 0 leaves 0001. Deleting the last row leaves an empty
        // example and a blank locked row with length and step 0.
        String out = ScriptHost.run(ITEMS + """
                open bd_lotcoderule
                addrow entryentity
                set lotprop 4 0
                set settingvalue PX 0
                addrow entryentity
                set lotprop 5 1
                set settingvalue 1 1
                set length 4 1
                set splitsign -
                set entrysplitsign / 1
                show
                delrow entryentity 0
                show
                delrow entryentity 0
                show
                """);
        assertTrue(out.contains("value: example = PX/0001\n"), out);
        assertTrue(out.contains("row: entryentity[0] lotprop=C attusingmode= format= formatvalue= settingvalue=PX length=2"), out);
        assertTrue(out.contains("value: example = 0001\n"), out);
        assertTrue(out.contains(LOCKED.formatted(0, 0) + "value: id = 0\nvalue: number = \nvalue: name = \nvalue: splitsign = -\n"
                + "value: example = \n"), out);
        assertTrue(out.endsWith("row: entryentity[0] lotprop= attusingmode= format= formatvalue= settingvalue= length=0 step=0 addchar= "
                + "addstyle= cutstyle= isnumaccord=false entrysplitsign=\nchanged: true\n"), out);
    }
}
