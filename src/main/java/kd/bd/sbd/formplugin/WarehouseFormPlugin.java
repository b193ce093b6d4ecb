/*
 * Keeps the warehouse form's location-management flag, its location entry rows and the ENTRYFLEXID
 * field consistent with real-time stock. propertyChanged routes flag changes to
 * isOpenLocationChange and location edits to isLocationChange. Those handlers and beforeDeleteRow
 * ask getInvDataSet for rows of im_inv_realbalance in the saved warehouse that hold a nonzero
 * quantity. When stock is found, they show a message and write the previous value back in init
 * mode, then refresh the view. Turning the flag off may end in a confirmation whose answer
 * confirmCallBack handles. beforeDoOperation separately gates the "new" operation on the chosen
 * create organisation.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class WarehouseFormPlugin extends AbstractBasePlugIn implements IDataModelChangeListener {

    /**
     * Tag passed to every QueryServiceHelper.queryDataSet call in this plugin.
     */
    private static final String algoKey = WarehouseFormPlugin.class.getName();
    /**
     * Callback id that links the confirmation shown when turning the flag off to the branch in
     * confirmCallBack.
     */
    private static final String ISOPENLOCATION_CHANGE = "isopenlocationchange";
    /**
     * Key of the field that is enabled and disabled together with the location-management flag.
     */
    private static final String ENTRYFLEXID = "advconap";




    /**
     * Runs after data is bound so the view matches the loaded flag. For example, a warehouse
     * loaded with isopenlocation true gets ENTRYFLEXID enabled and the location field made
     * mandatory.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 根据仓位管理属性设置辅助属性字段是否可用
        boolean isopenlocation = Boolean.parseBoolean(this.getModel().getValue("isopenlocation").toString());
        this.getView().setEnable(isopenlocation, ENTRYFLEXID);
        // 仓位字段是否必录跟随仓位管理属性
        BasedataEdit location = this.getControl("location");
        location.setMustInput(isopenlocation);
        // 若单据为查看状态，屏蔽单据体的添加与删除
        OperationStatus status = getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW.equals(status)) {
            getView().setEnable(Boolean.FALSE, new String[] { "btnaddrow", "btndelrow" });
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        // Only the first ChangeData entry is read, so a change that spans several rows is handled
        // for the first row only.
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object newValue = valueSet[0].getNewValue();
        Object oldValue = valueSet[0].getOldValue();
        int index = valueSet[0].getRowIndex();
        switch (propName){
            case "isopenlocation":
                this.isOpenLocationChange(newValue);
                break;
            case "location":
                this.isLocationChange(oldValue,index);
                break;
            default:
                break;
        }
    }

    /**
     * Reverts a location edit on row index when the old location still holds stock. A null
     * oldValue means the row had no location before, so there is nothing to protect.
     */
    private void isLocationChange(Object oldValue, int index) {
        if (oldValue == null){
            return;
        }
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        DynamicObject location = (DynamicObject)oldValue;
        // 根据修改前的仓位，按现有仓库信息获取仓位库存信息-实时库存
        QFilter locationFilter = new QFilter("location", QCP.equals, location.getPkValue());
        // The query runs against the current saved warehouse; try-with-resources closes the
        // DataSet whichever branch is taken.
        try (DataSet invDataSet = this.getInvDataSet(locationFilter)) {
            if (invDataSet.hasNext()) {
                String msg = ResManager.loadKDString("无法编辑仓位管理，仓位已有库存，请消耗后重试。",
                        "WarehouseFormPlugin_4", "bd-sbd-formplugin");
                // Passing true to notifyMsg leaves the management flag ticked while the error is
                // shown.
                this.notifyMsg(msg, true);
                // The old location is written back in init mode, so updateView is needed to show
                // the restored value in that row.
                model.beginInit();
                model.setValue("location", location.getPkValue(), index);
                model.endInit();
                view.updateView("location", index);
            }
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // Only rows already saved, meaning their id is nonzero, are checked for stock. For
        // example, deleting rows 0 and 2 where row 2 has id 0 queries only row 0's location.
        if (StringUtils.equals("entryentity", e.getEntryProp().getName())) {
            // 删除行号的集合
            int[] index = e.getRowIndexs();
            // 所有单据体的行数据
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
            List<Integer> list = new ArrayList<Integer>();
            for (int i : index) {
                DynamicObject dynamicObject = entryentity.get(i);
                long id = dynamicObject.getLong("id");
                if (id != 0) {
                    list.add(i);
                }
            }
            Integer[] idx = list.toArray(new Integer[] {});
            DataSet invDataSet = this.checkLocationInv(idx);
            if (invDataSet == null) {
                return;
            }
            // Any matching balance row cancels the whole deletion, not just the rows that hold
            // stock.
            if (invDataSet.hasNext()) {
                // 仓位已有库存，取消删除
                e.setCancel(true);
                // A single selected row gets a fixed message; a multi-row delete lists the stocked
                // locations through notifyLocationMsg, which consumes the DataSet.
                if (index.length == 1) {
                    String msg = ResManager.loadKDString("无法删除仓位管理，仓位已有库存，请消耗后重试。",
                            "WarehouseFormPlugin_5", "bd-sbd-formplugin");
                    this.notifyMsg(msg, true);
                } else {
                    this.notifyLocationMsg(invDataSet, true);
                }
            }
            invDataSet.close();
        }

    }

    /**
     * 单据体删除行
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // With location management on, the entry is never left empty: deleting the last row
        // creates a fresh blank row.
        super.afterDeleteRow(e);
        if (StringUtils.equals("entryentity", e.getEntryProp().getName())) {
            boolean isopenlocation = Boolean.parseBoolean(this.getModel().getValue("isopenlocation").toString());
            if (isopenlocation) {
                DynamicObjectCollection locationEntry = this.getModel().getEntryEntity("entryentity");
                if (locationEntry != null && locationEntry.size() < 1) {
                    this.getModel().createNewEntryRow("entryentity");
                }
            }
        }
    }

    /**
     * Maps the given row indexes to their location primary keys, skipping rows with no location,
     * and queries stock for all of them with one in-filter. Returns null only when the entry has
     * no rows.
     */
    private DataSet checkLocationInv(Integer[] index){
        // 仓位管理数据集合
        DynamicObjectCollection locationEntry = this.getModel().getEntryEntity("entryentity");
        // 单据体为空时不需要校验
        if (locationEntry == null || locationEntry.size() == 0) {
            return null;
        } else {
            List<Object> locationIds = new ArrayList<Object>(16);
            for(Integer i : index){
                DynamicObject entry = locationEntry.get(i);
                //将要删除行的仓位ID添加到仓位ID集合中
                DynamicObject location = entry.getDynamicObject("location");
                if (location != null) {
                    locationIds.add(location.getPkValue());
                }
            }
            // 根据现有仓库信息获取仓位库存信息-实时库存
            QFilter locationFilter = new QFilter("location", QCP.in, locationIds);
            DataSet invDataSet = this.getInvDataSet(locationFilter);
            return invDataSet;
        }
    }

    /**
     * Handles a toggle of the location-management flag. On failure it shows a message and sets the
     * flag back to its previous state through notifyMsg or notifyLocationMsg.
     */
    private void isOpenLocationChange(Object newValue) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        BasedataEdit location = this.getControl("location");
        boolean isOpenLocation = Boolean.parseBoolean(newValue.toString());
        // 仓位管理数据集合
        DynamicObjectCollection locationEntry = this.getModel().getEntryEntity("entryentity");
        if (isOpenLocation) {
            // 获取实体的仓库编码
            String warehouseNum = (String)model.getValue("number");
            Object masterid = model.getValue("masterid");
            // The warehouse must already be saved; it is looked up by the form's number and
            // masterid, and an unsaved form stops here with the flag reset to false.
            QFilter warehouseFilter = new QFilter("number", QCP.equals, warehouseNum)
                    .and("masterid",QCP.equals,masterid);

            // 根据编码和主档ID取出已保存的仓库
            DynamicObject warehouse = BusinessDataServiceHelper.loadSingleFromCache("bd_warehouse",
                    warehouseFilter.toArray());
            if (warehouse == null) {
                // 无法开启仓位管理,请先保存仓库
                String msg = ResManager.loadKDString("无法开启仓位管理，请先保存仓库。",
                        "WarehouseFormPlugin_8", "bd-sbd-formplugin");
                this.notifyMsg(msg, false);
                return;
            }
            // 查询该仓库下无仓位的库存
            try (DataSet invDataSet = this.getInvDataSet(new QFilter("location", QCP.equals, 0), warehouse.getPkValue())) {
                if (invDataSet.hasNext()) {
                    // 无法开启仓位管理,仓库已有库存,请消耗后重试
                    String msg = ResManager.loadKDString("无法开启仓位管理，仓库已有库存，请消耗后重试。",
                            "WarehouseFormPlugin_1", "bd-sbd-formplugin");
                    this.notifyMsg(msg, false);
                    return;
                }
            }

            // 启用仓位管理,锁定已有行的仓位字段
            this.setLocationEnable(false);
            // 辅助属性可用
            view.setEnable(Boolean.TRUE, new String[] { ENTRYFLEXID});
            // 若仓位管理数据集合为空时为单据体创建一个新行
            if (locationEntry == null || locationEntry.size() == 0) {
                model.createNewEntryRow("entryentity");
            }
            //设置必录项
            location.setMustInput(true);

        } else {
            // 不启用仓位管理,放开已有行的仓位字段
            this.setLocationEnable(true);

            // 根据现有仓位查询实时库存
            // 仓位为空的行不需要校验
            Set<Integer> emptyRows = new HashSet<>(16);
            //获取仓位的id集合
            List<Long> locationIds = this.getLocationIds(emptyRows);
            QFilter locationFilter = new QFilter("location", QCP.in, locationIds);//收集所有的仓位的id
            try (DataSet invDataSet = this.getInvDataSet(locationFilter)) {
                if (invDataSet.hasNext()) {
                    // 无法关闭仓位管理,仓位已有库存,请消耗后重试
                    this.notifyLocationMsg(invDataSet, false);
                    return;
                }
            }

            //设置非必录项
            location.setMustInput(false);
            // 不启用仓位管理,辅助属性不可用
            view.setEnable(Boolean.FALSE, new String[] { ENTRYFLEXID });
            // 若仓位为空的所有行的删除
            if (!emptyRows.isEmpty()) {
                // 所有仓位为空的所有行的删除
                this.getModel().deleteEntryRows("entryentity", emptyRows.stream().mapToInt(i -> i).toArray());
            }
            // Re-read after the deletion, because the row count may have changed.
            locationEntry = this.getModel().getEntryEntity("entryentity");
            if (locationEntry != null && locationEntry.size() > 0) {
                // 仍有仓位分录时,确认后清空仓位分录
                view.showConfirm(
                        ResManager.loadKDString("不启用仓位管理将清空仓位分录,是否继续？",
                                "WarehouseFormPlugin_0", "bd-sbd-formplugin"),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener(ISOPENLOCATION_CHANGE, this));
            }
        }
        return;
    }

    // 设置输入框的禁启用
    private void setLocationEnable(boolean enable) {
        DynamicObjectCollection locationEntry = this.getModel().getEntryEntity("entryentity");
        int rowCount = locationEntry.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            this.getView().setEnable(enable, i, new String[] { "location" });
        }

    }

    // 事件通知
    private void notifyMsg(String msg, boolean isOpenLocation) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        view.showErrorNotification(msg);
        model.beginInit();
        model.setValue("isopenlocation", isOpenLocation);
        model.endInit();
        view.updateView("isopenlocation");
    }

    // 无法关闭仓位管理的提示
    private void notifyLocationMsg(DataSet invDataSet, boolean delete) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        DynamicObjectCollection locationEntry = model.getEntryEntity("entryentity");
        Map<Long, String> locationMap = this.getLocationMap(invDataSet);
        if (locationMap.isEmpty()) {
            return;
        }
        String alertMsg = this.getMsgByLocationMap(locationMap);

        // The size test counts entry rows, not stocked locations: a one-row entry gets the short
        // error, otherwise a dialog with details.
        if (locationEntry != null && locationEntry.size() == 1) {
            // 无法关闭仓位管理,仓位已有库存,请消耗后重试
            view.showErrorNotification(ResManager.loadKDString("无法关闭仓位管理，仓位已有库存，请消耗后重试。",
                    "WarehouseFormPlugin_7", "bd-sbd-formplugin"));
        } else {
            // The delete flag only swaps this prefix. For example, with 3 stocked locations on
            // delete, the prefix plus "3" fills %1$s, and alertMsg lists the 3 locations below it.
            String msg = ResManager.loadKDString("无法关闭仓位管理，", "WarehouseFormPlugin_2", "bd-sbd-formplugin");
            if (delete) {
                msg = ResManager.loadKDString("无法删除仓位管理，", "WarehouseFormPlugin_6", "bd-sbd-formplugin");
            }
            // 多个仓位已有库存时,列出有库存的仓位明细
            view.showMessage(
                    String.format(
                            ResManager.loadKDString("%1$s个仓位已有库存，请消耗后重试。",
                                    "WarehouseFormPlugin_3", "bd-sbd-formplugin"),
                            (msg + locationMap.size())),
                    alertMsg, null);
        }

        // 维持勾选启用仓位管理
        model.beginInit();
        model.setValue("isopenlocation", true);
        model.endInit();
        view.updateView("isopenlocation");
    }

    /**
     * Joins the map values with newlines; the order follows HashMap iteration and is therefore
     * unspecified.
     */
    private String getMsgByLocationMap(Map<Long, String> locationMap) {
        // 创建提示信息
        StringBuilder alertMsg = new StringBuilder();
        for (Map.Entry<Long, String> entry : locationMap.entrySet()) {
            String msg = entry.getValue();
            if (alertMsg.length() > 0) {
                alertMsg.append("\n");
            }
            alertMsg.append(msg);
        }
        return alertMsg.toString();
    }

    /**
     * Reads the DataSet to its end. Entries are keyed by location id, so several balance rows at
     * one location collapse into a single "number name" line. For example, 3 rows spread over 2
     * locations give a map of size 2.
     */
    private Map<Long, String> getLocationMap(DataSet invDataSet) {
        // 获取有库存的仓位
        Map<Long, String> locationMap = new HashMap<>(16);
        while (invDataSet.hasNext()) {
            Row row = invDataSet.next();
            //获取仓位的id、编码、名字
            Long locationId = row.getLong("location");
            String locationNumber = row.getString("location.number");
            String locationName = row.getString("location.name");
            String msg = locationNumber + " " + locationName;
            locationMap.put(locationId, msg);
        }
        return locationMap;
    }

    // 按当前仓库查询满足仓位条件的实时库存,仓库未保存时返回空数据集
    private DataSet getInvDataSet(QFilter locationFilter) {
        IDataModel model = this.getModel();
        // 获取实体的仓库编码
        String warehouseNum = (String)model.getValue("number");
        Object masterid = model.getValue("masterid");
        QFilter warehouseFilter = new QFilter("number", QCP.equals, warehouseNum)
                .and("masterid",QCP.equals,masterid);
        // 根据编码和主档ID取出已保存的仓库
        DynamicObject warehouse = BusinessDataServiceHelper.loadSingleFromCache("bd_warehouse",
                warehouseFilter.toArray());
        // An unsaved warehouse yields a query whose filter is never true, so callers can call
        // hasNext without a null check and simply see no rows.
        if (warehouse == null) {
            DataSet emptyDataSet = QueryServiceHelper.queryDataSet(algoKey, "im_inv_realbalance", "id",
                    new QFilter("1", QCP.not_equals, 1).toArray(), null);
            return emptyDataSet;
        }
        // 过滤掉库存全为零的错误数据
        QFilter qtyFilter = new QFilter("baseqty", QCP.not_equals, 0);
        qtyFilter.or("qty", QCP.not_equals, 0);
        qtyFilter.or("qty2nd", QCP.not_equals, 0);

        // The final condition requires the warehouse to match AND some quantity to be nonzero AND
        // the caller's location condition to hold.
        QFilter filter2 = new QFilter("warehouse", QCP.equals, warehouse.getPkValue());
        filter2.and(qtyFilter).and(locationFilter);

        // The selected location.number and location.name columns feed getLocationMap; location
        // supplies the map key.
        DataSet queryDataSet = QueryServiceHelper.queryDataSet(algoKey, "im_inv_realbalance",
                "location.number,location.name,location", filter2.toArray(), null);
        return queryDataSet;
    }

    /**
     * Same query as the overload above, but for a warehouse key the caller has already resolved,
     * so no lookup or empty-result path is needed.
     */
    private DataSet getInvDataSet(QFilter locationFilter,Object wareHousePk) {

        // 过滤掉库存全为零的错误数据
        QFilter qtyFilter = new QFilter("baseqty", QCP.not_equals, 0);
        qtyFilter.or("qty", QCP.not_equals, 0);
        qtyFilter.or("qty2nd", QCP.not_equals, 0);

        QFilter filter2 = new QFilter("warehouse", QCP.equals, wareHousePk);
        filter2.and(qtyFilter).and(locationFilter);

        DataSet queryDataSet = QueryServiceHelper.queryDataSet(algoKey, "im_inv_realbalance",
                "location.number,location.name,location", filter2.toArray(), null);
        return queryDataSet;
    }

    //获取仓位属性的ID集合,并记录仓位为空的行
    private List<Long> getLocationIds(Set<Integer> emptyRows) {
        List<Long> locationIds = new ArrayList<>(16);

        DynamicObjectCollection locationEntry = this.getModel().getEntryEntity("entryentity");
        // For example, rows [A, empty, B] give ids [A, B] and add index 1 to emptyRows.
        for (int i = 0; i < locationEntry.size(); i++) {
            DynamicObject location = locationEntry.get(i).getDynamicObject("location");
            if (location != null) {
                locationIds.add((Long)location.getPkValue());
            } else {
                emptyRows.add(i);
            }
        }
        return locationIds;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        MessageBoxResult result = e.getResult();
        // Yes clears every remaining entry row. Any other result ticks the flag again and unlocks
        // the location cells, undoing the toggle.
        if (ISOPENLOCATION_CHANGE.equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(result)) {
                // 清除内容
                this.getModel().deleteEntryData("entryentity");
            } else {
                // 维持勾选启用仓位管理
                this.getModel().setValue("isopenlocation", Boolean.TRUE);
                this.setLocationEnable(Boolean.TRUE);
            }
        }
    }

    /**
     * 检查:如果新增时创建组织为空,则提示不能操作,如果有选择,则检查有没有创建基础数据的权限
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // The source is cast to FormOperate without a check, so the event is expected to come from
        // a form operation.
        FormOperate op = (FormOperate) e.getSource();

        // The checks run only before the "new" operation, matched case-insensitively.
        if ("new".equalsIgnoreCase(op.getOperateKey())) {
            String entity = op.getEntityId();
            this.checkCreateOrg(entity, e);
        }
    }

    /**
     * Runs four checks in order, and the first one that fails shows a tip, cancels the operation
     * and returns: a create organisation is chosen, the user holds the permission for that
     * organisation, at least one organisation may create this entity, and the chosen one is among
     * them.
     */
    private void checkCreateOrg(String entity, EventObject e) {
        DynamicObject createOrgDym = (DynamicObject) this.getModel().getValue("createOrg");
        if (createOrgDym == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择创建组织。", "WarehouseFormPluginNoCreateOrg", "bd-sbd-formplugin"));
            this.setCancelByEvent(e);
            return;
        }

        String userId = RequestContext.get().getUserId();
        long useOrgId = createOrgDym.getLong("id");
        MainEntityType met = EntityMetadataCache.getDataEntityType(entity);
        String appNumber = this.getView().getFormShowParameter().getAppId();
        String appid = null;
        // appid stays null when the form has no app number. When the app lookup throws, the entity
        // metadata's app id is used instead.
        if (!StringUtils.isBlank(appNumber)) {
            try {
                appid = AppMetadataCache.getAppInfo(appNumber).getId();
            } catch (Exception e1) {
                appid = met.getAppId();
            }
        }

        // A result of exactly 1 is treated as granted; any other value stops the operation. The
        // fixed permission item id is passed as given.
        int checkPermission = PermissionServiceHelper.checkPermission(Long.parseLong(userId), "DIM_ORG", useOrgId,
                appid, entity, "47156aff000000ac");

        if (checkPermission != 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("没有当前组织下的操作权限，禁止操作。", "WarehouseFormPluginCannotOp", "bd-sbd-formplugin"));
            this.setCancelByEvent(e);
            return;
        }

        List<Long> createOrgs = BaseDataServiceHelper.getCreateOrgList(entity, appid);
        if (createOrgs.isEmpty()) {
            this.getView()
                    .showTipNotification(
                            String.format(
                                    ResManager.loadKDString("找不到有权创建%1$s的业务组织，请检查功能权限或者控制规则是否配置正确。",
                                            "WarehouseFormPluginCannotCreate", "bd-sbd-formplugin"),
                                    met.getDisplayName()));
            this.setCancelByEvent(e);
            return;
        }

        // The empty list has already returned above, so this test depends only on whether useOrgId
        // is in the list.
        if (!createOrgs.contains(useOrgId) && createOrgs.size() > 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("当前组织不允许创建基础数据。", "WarehouseFormPluginCannotCreBData", "bd-sbd-formplugin"));
            this.setCancelByEvent(e);
            return;
        }
    }

    /**
     * Only a BeforeDoOperationEventArgs is cancelled; any other event type is left unchanged.
     */
    private void setCancelByEvent(EventObject e) {
        if (e instanceof BeforeDoOperationEventArgs) {
            BeforeDoOperationEventArgs eventObj = (BeforeDoOperationEventArgs) e;
            eventObj.setCancel(true);
        }
    }

}
