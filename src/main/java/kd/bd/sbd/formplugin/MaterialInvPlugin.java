/*
 * When opened with a custom parameter "baseunit", a new record starts with that value in both its
 * base unit and inventory unit.
 */
package kd.bd.sbd.formplugin;

import kd.bos.bill.BillShowParameter;

public class MaterialInvPlugin extends MaterialBizInfoPlugin {

    @Override
    protected void setInitializeData(BillShowParameter showParameter) {

        super.setInitializeData(showParameter);

        Object baseUnitId = showParameter.getCustomParam("baseunit");
        if (baseUnitId != null) {
            this.getModel().setValue("baseunit", baseUnitId);
            this.getModel().setValue("inventoryunit", baseUnitId);
        }

    }

}
