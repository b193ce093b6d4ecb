// Stand-in for the host platform's class of the same name: whether an upgrade step of the data
// succeeded, and why not.
package kd.bos.service.upgrade;

public class UpgradeResult {
    private final boolean success;
    private final String errorInfo;

    public UpgradeResult(boolean success, String errorInfo) {
        this.success = success;
        this.errorInfo = errorInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
