// Stand-in for the host platform's class of the same name: the base of a base data field's
// controller (metadata: "controller" on the field), which may limit the records its F7 offers.
package kd.bos.base;

import java.io.Serializable;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public abstract class AbstractBasedataController implements Serializable {
    private static final long serialVersionUID = 1L;

    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
    }
}
