// Stand-in for the host platform's licence service. No licence can be had here: every check is
// refused, naming the group that was asked for.
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {
    public static LicenseCheckResult checkPerformGroup(String group) {
        return new LicenseCheckResult(false, "未获得" + group + "的许可，不能使用此功能。");
    }
}
