// Stand-in for the host platform's class of the same name: the configuration of a form. In the
// stand-in a form and the entity it edits share their number (metadata/<number>.json).
package kd.bos.form;

import host.Meta;

public class FormConfig {
    private final String formId;

    public FormConfig(String formId) {
        this.formId = formId;
    }

    public String getEntityTypeId() {
        return Meta.form(formId).getType().getName();
    }
}
