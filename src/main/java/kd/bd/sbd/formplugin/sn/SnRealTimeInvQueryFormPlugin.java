/*
 * Fills a read-only view of the real-time inventory linked to a serial number. When new data is
 * created, it takes nowinvaccid and snmainfileid from the custom parameters of the opening form.
 * It loads one im_inv_realbalance row and one bd_snmainfile row by id and copies their fields into
 * the model. If either row is missing, it throws a business exception instead.
 */
package kd.bd.sbd.formplugin.sn;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SnRealTimeInvQueryFormPlugin extends AbstractBillPlugIn {
    /**
     * Fields read from im_inv_realbalance, joined into a selector string by getSelectors.
     */
    private static String[] COLS = {"material", "baseunit", "baseqty", "org", "warehouse", "invstatus", "lotnum"};

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //获取其他界面传入的参数
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object nowinvaccid = customParams.get("nowinvaccid");
        Object snmainfileid = customParams.get("snmainfileid");
        QFilter qFilter = new QFilter("id", "=", nowinvaccid);
        QFilter qFilterSn = new QFilter("id", "=", snmainfileid);
        DynamicObject dynamicObjectReal = BusinessDataServiceHelper.loadSingle("im_inv_realbalance", getSelectors(), qFilter.toArray());
        DynamicObject dynamicObjectSn = BusinessDataServiceHelper.loadSingle("bd_snmainfile", "id,number,material", qFilterSn.toArray());
        // Both rows must be found; otherwise nothing is set and the exception below is thrown.
        if (dynamicObjectReal != null && dynamicObjectSn != null){
            getModel().setValue("material", dynamicObjectSn.getDynamicObject("material"));
            getModel().setValue("snumber",dynamicObjectSn.getString("number"));
            getModel().setValue("baseqty",dynamicObjectReal.get("baseqty"));
            getModel().setValue("baseunit",dynamicObjectReal.getDynamicObject("baseunit"));
            // The balance's org fills invorg and its lotnum fills lotnum1, since model and source
            // keys differ here.
            getModel().setValue("invorg",dynamicObjectReal.getDynamicObject("org"));
            getModel().setValue("warehouse",dynamicObjectReal.getDynamicObject("warehouse"));
            getModel().setValue("invstatus",dynamicObjectReal.getDynamicObject("invstatus"));
            getModel().setValue("lotnum1",dynamicObjectReal.get("lotnum"));
        }else{
            throw new KDBizException(ResManager.loadKDString("无关联的即时库存。", "SnRealTimeInvQueryFormPlugin_1", "bd-sbd-formplugin"));
        }
    }

    /**
     * 拼接即时库存的查询字段
     */
    private String getSelectors() {
        // Joins COLS with commas only between items, giving
        // "material,baseunit,baseqty,org,warehouse,invstatus,lotnum".
        StringBuilder sb = new StringBuilder();
        for (String col : COLS) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(col);
        }
        return sb.toString();
    }
}
