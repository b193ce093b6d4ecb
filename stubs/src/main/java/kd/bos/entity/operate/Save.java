// Stand-in for the host platform's class of the same name: the save operation of an entity, as the
// source of its operation events.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {
    public Save() {
        super("save");
    }
}
