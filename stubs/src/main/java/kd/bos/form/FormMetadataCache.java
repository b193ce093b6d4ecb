// Stand-in for the host platform's class of the same name: the configuration of forms, read from
// the metadata files.
package kd.bos.form;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(formId);
    }
}
