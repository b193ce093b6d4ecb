// Stand-in for the host platform's class of the same name: the apps of the platform, from the
// stand-in store (bos_devportal_bizapp).
package kd.bos.servicehelper.devportal;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BizAppServiceHelp {
    /** The id of the app with the number, or null when there is none. */
    public static String getAppIdByAppNumber(String appNumber) {
        List<DynamicObject> apps = Store.get().query("bos_devportal_bizapp", new QFilter[] {new QFilter("number", "=", appNumber)}, null);
        return apps.isEmpty() ? null : (String) apps.get(0).getPkValue();
    }
}
