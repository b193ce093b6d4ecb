/*
 * Fills the "entryentity" grid of a lot record with its movement history when the record loads. It
 * queries "bd_lotmovetrack" for entries whose "lot" equals this record's id, newest id first. Each
 * column in COLS is copied into the grid field with the same name prefixed by "e". Existing grid
 * rows are replaced only when the query finds records, and the model is then marked unchanged.
 */
package kd.bd.sbd.formplugin.lot;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class LotMainFilePlugin extends AbstractBasePlugIn {


    /**
     * Source field names. "billno" is copied into the grid field "ebillno", for example.
     */
    private static String[] COLS = {"movedirect", "billentity", "billno", "billdate", "dseq", "qty", "unit", "srcsupplier"
            , "srcbizorg", "srcdept", "srcwarehouse", "srclocation", "descustomer", "desbizorg", "desdept", "deswarehouse", "deslocation", "srclot", "createtime" };

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);

        Object pkId = getModel().getValue("id");

        QFilter filters = new QFilter("lot", "=", pkId);
        DynamicObjectCollection dataEntities = QueryServiceHelper.query(
            "bd_lotmovetrack",
            getSelectors(),
            new QFilter[]{filters},
            "id desc");
        if (dataEntities != null && dataEntities.size() > 0) {
            getModel().deleteEntryData("entryentity");

            // Each returned row index is also used to pick the record at that position in the
            // query result.
            int[] size = getModel().batchCreateNewEntryRow("entryentity", dataEntities.size());
            for (int index: size) {
                DynamicObject row = dataEntities.get(index);
                for (String col : COLS) {
                    getModel().setValue("e" + col , row.get(col), index);
                }
            }
        }
        // Filling the read-only history does not count as an edit.
        getModel().setDataChanged(false);
    }

    /**
     * Joins COLS with commas and appends "id", giving "movedirect,billentity,…,createtime,id".
     */
    private String getSelectors() {
        StringBuilder sb = new StringBuilder();
        for (String col : COLS) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(col);
        }
        sb.append(",id");
        return sb.toString();
    }
    
}
