// Stand-in for the host platform's class of the same name: the applications by their number. The
// stand-in's applications have their number as id.
package kd.bos.entity;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
