// Stand-in for the host platform's class of the same name: calls a service of another app. The
// stand-in runs no other apps: a service answers with the JSON value a script set as
// setting <appid>.<servicename>.<methodname> <value>.
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;

import host.Settings;
import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {
    public static Object invokeService(String factory, String appId, String serviceName, String methodName,
            Object... params) {
        String answer = Settings.get(appId + "." + serviceName + "." + methodName);
        if (answer == null) {
            throw new KDBizException("no service " + serviceName + "." + methodName + " in app " + appId);
        }
        return JSON.parse(answer);
    }
}
