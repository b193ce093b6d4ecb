// Stand-in for the host platform's class of the same name: the submit operation of an entity, as the
// source of its operation events.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Submit extends FormOperate {
    public Submit() {
        super("submit");
    }
}
