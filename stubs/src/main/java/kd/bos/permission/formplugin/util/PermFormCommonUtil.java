// Stand-in for the host platform's class of the same name: closes a form on the client, without
// asking its plug-ins again.
package kd.bos.permission.formplugin.util;

import kd.bos.form.IFormView;

public class PermFormCommonUtil {
    public static void closeClientForm(IFormView view) {
        view.close();
    }
}
