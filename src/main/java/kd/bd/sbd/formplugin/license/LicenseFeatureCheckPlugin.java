/*
 * Stops a list from opening unless the license check for the PRO_MMC_PC perform group passes.
 */
package kd.bd.sbd.formplugin.license;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 许可校验
 */

public class LicenseFeatureCheckPlugin extends AbstractListPlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkPerformGroup("PRO_MMC_PC");
        if (!licenseCheckResult.getHasLicense()) {
            // Without a license the open is always cancelled. The message and cancel form
            // parameter are set only when the check returns a non-empty message, with the raw
            // group key replaced by the localized product name.
            e.setCancel(!licenseCheckResult.getHasLicense());
            String resMsg = licenseCheckResult.getMsg();
            if (StringUtils.isNotEmpty(resMsg)) {
                resMsg = resMsg.replace("PRO_MMC_PC", ResManager.loadKDString("产品选配", "LicenseFeatureCheckPlugin_0", "bd-sbd-formplugin", new Object[0]));
                e.setCancelMessage(resMsg);
                e.setCancelFormShowParameter(licenseCheckResult.getCancelFormShowParameter());
            }
        }

    }
}
