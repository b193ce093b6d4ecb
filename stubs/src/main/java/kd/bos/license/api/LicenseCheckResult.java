// Stand-in for the host platform's class of the same name: the answer of the licence service.
package kd.bos.license.api;

import kd.bos.form.FormShowParameter;

public class LicenseCheckResult {
    private final Boolean hasLicense;
    private final String msg;

    public LicenseCheckResult(Boolean hasLicense, String msg) {
        this.hasLicense = hasLicense;
        this.msg = msg;
    }

    public Boolean getHasLicense() {
        return hasLicense;
    }

    public String getMsg() {
        return msg;
    }

    /** The form to show instead of the refused one: the stand-in has none. */
    public FormShowParameter getCancelFormShowParameter() {
        return null;
    }
}
