// Stand-in for the host platform's class of the same name: opens a menu of an application in the
// portal; the client is sent the action openMenu with the app and menu ids.
package kd.bos.portal.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class OpenPageUtils {
    public static void openMenu(IFormView view, String menuId, String appId) {
        Map<String, String> param = new LinkedHashMap<>();
        param.put("appId", appId);
        param.put("menuId", menuId);
        view.getService(IClientViewProxy.class).addAction("openMenu", param);
    }
}
