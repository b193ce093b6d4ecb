/*
 * Drives the auxiliary property value form through scripted sessions over shared fixture data and
 * checks the printed trace. The tests cover the material and property pickers, where the values
 * come from, locking when the form is opened from a material or a stored record, the rule of at
 * most one default with reset, and save followed by save-and-new.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class AuxPtyValueFormPluginTest {
    /**
     * Fixture: material 1 is audited and uses properties 1 to 3, material 2 is audited but does
     * not use them, and material 3 uses them but lacks status C. Property 1 names assistant data
     * group 1, and property 2 names a value source. GREEN is disabled.
     */
    private static final String DATA = """
            data bos_user {"id":1,"number":"u1"}
            data bos_entityobject {"id":1,"number":"bd_material"}
            data bos_assistantdatagroup [{"id":1,"number":"COLOR"},{"id":2,"number":"SIZE"}]
            data bos_assistantdata_detail [{"id":1,"number":"RED","name":"红","group":1},{"id":2,"number":"BLUE","name":"蓝","group":1},{"id":3,"number":"GREEN","name":"绿","group":1,"enable":"0"},{"id":4,"number":"XL","name":"加大","group":2}]
            data bos_flexproperty {"id":1,"formid":"bd_flexauxprop"}
            data bd_auxproperty [{"id":1,"number":"AP01","name":"颜色","valuetype":"2","assistanttype":1,"flexid":1},{"id":2,"number":"AP02","name":"配套物料","valuetype":"1","valuesource":1,"flexid":1},{"id":3,"number":"AP03","name":"备注","valuetype":"3","flexid":1}]
            data bd_material [{"id":1,"number":"M01","name":"T恤","status":"C","isuseauxpty":true,"auxptyentry":[{"auxpty":1},{"auxpty":2},{"auxpty":3}]},{"id":2,"number":"M02","name":"裤子","status":"C"},{"id":3,"number":"M03","name":"帽子","isuseauxpty":true}]
            """;
    /**
     * Expected rows for property 1: only RED and BLUE, because GREEN is disabled and XL belongs to
     * group 2.
     */
    private static final String COLORS = "row: entryentity[0] auxptyvalueid=1 apvaluenum=RED apvaluenames=红 isdefault=false isenable=true\n"
            + "row: entryentity[1] auxptyvalueid=2 apvaluenum=BLUE apvaluenames=蓝 isdefault=false isenable=true\n";

    @Test
    void materialAndAuxPropertyListsAreFilteredByTheMaterial() {
        // Picking a property before a material is cancelled with the no-material tip. After
        // material 1 is set, the property picker is narrowed to it.
        String out = ScriptHost.run(DATA + "open bd_auxptyvalue\nf7 auxpty\nf7 material\nclose\nset material 1\nf7 auxpty\n");
        // The material list drops M02 and M03 by its filter, and only property ids 1 and 2 are
        // offered, although material 1 lists three properties.
        assertEquals("""
                form: bd_auxptyvalue ADDNEW
                enable: material,auxpty true
                visible: pagepanel false
                tip: 未选择物料。
                cancel: f7 auxpty
                form: bos_listf7 bd_material {isShowAllNoOrg=true}
                options: cmbstandardlst
                node: 8609760E-EF83-4775-A9FF-CCDEC7C0B689 物料分组
                filter: (enable = 1 and status = C and isuseauxpty = true)
                row: 1 M01 T恤
                closed: bos_listf7
                form: bos_listf7 bd_auxproperty
                filter: id in (1,2) and flexid.formid = bd_flexauxprop
                row: 1 AP01 颜色
                row: 2 AP02 配套物料
                """, out);
    }

    @Test
    void valuesComeFromAssistDataOrBasedataAndGoWithTheMaterial() {
        String out = ScriptHost.run(DATA + """
                open bd_auxptyvalue
                set material 1
                set auxpty 1
                show
                set auxpty 2
                show
                set material 2
                show
                """);
        // Property 1 loads the enabled values of its assistant data group and marks the model
        // changed.
        assertTrue(out.contains("value: auxpty = AP01\nvalue: modifier = \n" + COLORS + "changed: true\n"), out);
        // Property 2 lists materials as its values: M01 and M02 appear, while M03, without status
        // C, does not.
        assertTrue(out.contains("value: auxpty = AP02\nvalue: modifier = \n"
                + "row: entryentity[0] auxptyvalueid=1 apvaluenum=M01 apvaluenames=T恤 isdefault=false isenable=true\n"
                + "row: entryentity[1] auxptyvalueid=2 apvaluenum=M02 apvaluenames=裤子 isdefault=false isenable=true\n"
                + "changed: true\n"), out);
        // Changing the material clears the property and all value rows.
        assertTrue(out.endsWith("value: material = M02\nvalue: auxpty = \nvalue: modifier = \nchanged: true\n"), out);
    }

    @Test
    void openedFromAMaterialOrStoredTheFieldsAreLocked() {
        String out = ScriptHost.run(DATA + """
                open bd_auxptyvalue isFromMaterial=1 material=1 auxpty=1
                show
                data bd_auxptyvalue {"id":5,"material":1,"auxpty":1,"modifier":1}
                open bd_auxptyvalue 5
                """);
        // Opened with isFromMaterial, the material and property are preset and disabled, and the
        // values load without marking the model changed.
        assertTrue(out.startsWith("form: bd_auxptyvalue ADDNEW {material=1, isFromMaterial=1, auxpty=1}\n"
                + "enable: material,auxpty false\nvisible: pagepanel false\n"
                + "value: id = 0\nvalue: material = M01\nvalue: auxpty = AP01\nvalue: modifier = \n" + COLORS + "changed: false\n"), out);
        // A stored record reopened for edit also keeps both fields disabled.
        assertTrue(out.endsWith("form: bd_auxptyvalue EDIT 5\nenable: material,auxpty false\n"), out);
    }

    @Test
    void oneDefaultAtMostAndResetRebuildsTheValues() {
        String out = ScriptHost.run(DATA + """
                open bd_auxptyvalue
                set material 1
                set auxpty 1
                set isdefault true 1
                set isdefault true 0
                show
                set apvaluenum X 0
                item btnreset
                show
                """);
        // Ticking row 0 after row 1 leaves only row 0 as the default.
        assertTrue(out.contains("row: entryentity[0] auxptyvalueid=1 apvaluenum=RED apvaluenames=红 isdefault=true isenable=true\n"
                + "row: entryentity[1] auxptyvalueid=2 apvaluenum=BLUE apvaluenames=蓝 isdefault=false isenable=true\n"), out);
        // btnreset drops the edited number X and rebuilds the rows from the source.
        assertTrue(out.endsWith(COLORS + "changed: true\n"), out);
    }

    @Test
    void saveShowsTheModifierPanelAndSaveAndNewStartsAnEditableRecord() {
        String out = ScriptHost.run(DATA + """
                open bd_auxptyvalue
                set material 1
                set auxpty 2
                op save
                op saveandnew
                show
                """);
        // Each save shows the modifier panel, and save-and-new saves record 1 again. It then
        // starts an empty record with the fields enabled and the panel hidden.
        assertTrue(out.endsWith("""
                saved: bd_auxptyvalue 1
                visible: pagepanel true
                saved: bd_auxptyvalue 1
                visible: pagepanel true
                enable: material,auxpty true
                visible: pagepanel false
                value: id = 0
                value: material =\s
                value: auxpty =\s
                value: modifier =\s
                changed: false
                """), out);
    }
}
