// Stand-in for the host platform's class of the same name: whether a form's data changed since it
// was shown or saved.
package kd.bos.entity.datamodel;

public class DirtyManager {
    private final AbstractFormDataModel model;

    public DirtyManager(AbstractFormDataModel model) {
        this.model = model;
    }

    public boolean isDirty() {
        return model.getDataChanged();
    }
}
