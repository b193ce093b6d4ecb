// Stand-in for the host platform's class of the same name: the audit operation of an entity, as the
// source of its operation events.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Audit extends FormOperate {
    public Audit() {
        super("audit");
    }
}
