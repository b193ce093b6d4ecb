/*
 * Drives the lot code rule edit form, where each row of "entryentity" is one segment of a lot
 * number and "example" previews the whole number. When a row's lot property, use mode or values
 * change, the plugin enables or locks that row's columns, resets some values and rebuilds the
 * example through LotCodeRuleHelper. entryRowClick stores the clicked row in the page cache. The
 * "format" button reads that row back through getFocusRow and opens a modal picker, passing the
 * row along. closedCallBack takes the row from the picker's returned map and writes the chosen
 * format into it. afterBindData applies the same enable rules to each loaded row and computes the
 * example without marking the form as changed.
 */
package kd.bd.sbd.formplugin.lot;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bd.sbd.business.helper.LotCodeRuleHelper;
import kd.bd.sbd.enums.LotCodeFormatEnum;
import kd.bd.sbd.enums.LotCodeItemTypeEnum;
import kd.bd.sbd.enums.UseModeEnum;
import kd.bd.sbd.utils.StringUtils;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;

public class LotCodeRulePlugin extends AbstractBasePlugIn implements CellClickListener, RowClickEventListener {

    /**
     * Page cache key for the last clicked grid row, stored as a decimal string; getFocusRow
     * returns -1 while it is absent.
     */
    private static final String CACHEKEY_FOCUSROW = "focusrow";
    private static final String PROP_TYPE = "type";

    /**
     * Action ids of the two picker close callbacks; closedCallBack switches on them to decide
     * which fields the returned map fills.
     */
    private static final String KEY_DATE = "dateFormat";
    private static final String KEY_LOTDATE = "lotDateFormat";
    /**
     * Key under which the row index goes to the picker and is expected back in its returned map.
     */
    private static final String KEY_CURRENTROW = "currentRow";

    //使用方式、格式、设定值、长度、步长、追加字符串、追加位置、截取位置
    private static final String[] COL_Arrays = {"attusingmode", "format", "settingvalue", "length", "step", "addchar", "addstyle", "cutstyle"};

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the "format" control so that clicking it reaches click(), which opens the
        // format picker.
        this.addClickListeners("format");
        EntryGrid eg = getControl("entryentity");
        eg.addCellClickListener(this);
        eg.addRowClickListener(this);
    }

    @Override
    public void cellClick(CellClickEvent evt) {
        if (evt.getRow() < 0) {
            return;
        }
        String key = evt.getFieldKey();
        // Every field except "lotprop" runs the lot property check, so clicking any other cell of
        // a row with no lot property shows a tip. The check's result is ignored and the click
        // still goes ahead.
        switch (key) {
            case "lotprop"://批号属性
                break;
            case "format":
            default:
                checkLotPropIsNull(evt.getRow(), evt);
                break;
        }
    }

    @Override
    public void cellDoubleClick(CellClickEvent evt) {
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);

        if (evt.getRow() < 0) {
            return;
        }
        // Row 2, for example, is cached as "2"; only the most recent click is kept.
        getPageCache().put(CACHEKEY_FOCUSROW, evt.getRow() + "");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control c = (Control) evt.getSource();
        switch (c.getKey()) {
            case "format": {
                //由类型打开日期格式或批号格式窗口，返回值在closedCallBack中写回对应行
                Map<String, Object> params = new HashMap<>();
                // The picker gets the focused row in its parameters so that closedCallBack knows
                // which row to write back to.
                params.put(KEY_CURRENTROW, getFocusRow());
                String type = getLotProp().getString(PROP_TYPE);
                // A DATE lot property opens the date format picker. Every other type opens the lot
                // format picker, and each picker answers through its own action id.
                if (LotCodeItemTypeEnum.DATE == LotCodeItemTypeEnum.getLotCodeItemTypeEnumByValue(type)) {
                    CloseCallBack closeCallBack = new CloseCallBack(this, KEY_DATE);
                    showForm("bos_coderule_dateformat", params, closeCallBack, ShowType.Modal);
                } else {
                    CloseCallBack closeCallBack = new CloseCallBack(this, KEY_LOTDATE);
                    showForm("bd_lotcoderule_format", params, closeCallBack, ShowType.Modal);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 窗口关闭返回值处理
     *
     * @param evt
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        Object returnData = evt.getReturnData();
        // An empty return means there is nothing to write into the row.
        if (ObjectUtils.isEmpty(returnData)) {
            return;
        }

        String key = evt.getActionId();
        switch (key) {
            case KEY_DATE: {
                HashMap<String, Object> map = (HashMap) returnData;
                int currentRow = (int) map.get(KEY_CURRENTROW);
                //更新格式值和显示值
                getModel().beginInit();
                getModel().setValue("format", map.get("format").toString(), currentRow);
                getModel().setValue("formatvalue", map.get("format").toString(), currentRow);
                //设置长度
                getModel().setValue("length", map.get("format").toString().length(), currentRow);
                getModel().endInit();
                getView().updateView("format", currentRow);
                getView().updateView("length", currentRow);
                buildExampleDataForGL();
                break;
            }
            case KEY_LOTDATE: {
                HashMap<String, Object> map = (HashMap) returnData;
                int currentRow = (int) map.get(KEY_CURRENTROW);
                //更新格式值和显示值
                getModel().beginInit();
                // Unlike the date case, the displayed value comes from the map's "value" entry and
                // the format from "format", and the length is left unchanged.
                getModel().setValue("formatvalue", map.get("value").toString(), currentRow);
                getModel().setValue("format", map.get("format").toString(), currentRow);
                getModel().endInit();
                getView().updateView("format", currentRow);
                buildExampleDataForGL();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object modifier = getModel().getValue("modifier");
        if (modifier == null) {
            // The page panel stays hidden while the record has no modifier; afterDoOperation shows
            // it once one is set.
            getView().setVisible(Boolean.FALSE, "pagepanel");//默认隐藏分页插件
        }

        DynamicObjectCollection entry = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (DynamicObject row : entry) {
            // "seq" is 1-based and view row indexes are 0-based, so seq 3 gives index 2.
            int index = row.getInt("seq") - 1;
            setEnableProp(index, row.getDynamicObject("lotprop"));
        }

        // This repeats buildExampleDataForGL but ends with setDataChanged(false), so computing the
        // preview on load does not mark the record as modified.
        ILocaleString example = (ILocaleString) getView().getModel().getValue("example");
        Map<String, String> exampleMap = LotCodeRuleHelper.buildExampleDataForGL(entry);
        example.setLocaleValue_en(exampleMap.get("en"));
        example.setLocaleValue_zh_CN(exampleMap.get("zh_CN"));
        example.setLocaleValue_zh_TW(exampleMap.get("zh_TW"));
        // Fallback for the default locale value. With no English text it takes zh_CN, and with no
        // zh_CN text it takes English. When both exist, the default value is not touched here.
        if (exampleMap.get("en") == null) {
            example.setLocaleValue(exampleMap.get("zh_CN"));
        }
        if (null == exampleMap.get("zh_CN")) {
            example.setLocaleValue(exampleMap.get("en"));
        }
        getModel().setValue("example", example);
        getModel().setDataChanged(Boolean.FALSE);

    }

    /**
     * 新增行设置默认属性
     *
     * @param e
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        // Only the first added row is handled. Its columns stay locked until a lot property is
        // chosen.
        int index = e.getRowDataEntities()[0].getRowIndex();
        lotPropChange(false, index);
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        DynamicObjectCollection entry = getModel().getEntryEntity("entryentity");
        // Deleting the last row creates and selects a new empty row, so the grid keeps at least
        // one row.
        if (entry == null || entry.size() == 0) {
            getModel().createNewEntryRow("entryentity");
            EntryGrid eg = getControl("entryentity");
            eg.selectRows(0);
        }
        buildExampleDataForGL();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first change of the set is read, and its row index selects the grid row to
        // adjust.
        Object newValue = e.getChangeSet()[0].getNewValue();
        int index = e.getChangeSet()[0].getRowIndex();
        if (index < 0) {
            return;
        }
        String key = e.getProperty().getName();
        switch (key) {
            case "attusingmode":
                if (ObjectUtils.isEmpty(newValue)) {
                    break;
                }
                // The enable rules for the mode are applied before the values are reset. Both
                // steps work on the row given by the change.
                String useMode = (String) newValue;
                UseModeEnum en = UseModeEnum.getUseModeEnumEnumByValue(useMode);
                setEnableProp4UseMode(en, index);
                // CUT resets most column values; TOTAL only resets the format. The example is then
                // rebuilt from the reset values.
                if (UseModeEnum.CUT == en) {
                    setDefaultValue(index);
                } else if (UseModeEnum.TOTAL == en) {
                    setDefaultValueComplete(index);
                }
                buildExampleDataForGL();
                break;
            case "settingvalue":
                // For a CONST lot property the length follows the typed value: "ABC" gives 3 and a
                // cleared value gives 0. Other types keep their length.
                if (LotCodeItemTypeEnum.CONST.getValue().equals(getLotProp(index).getString(PROP_TYPE))) {
                    int length = 0;
                    if (!ObjectUtils.isEmpty(newValue)) {
                        length = newValue.toString().length();
                    }
                    getModel().setValue("length", length, index);
                }
                buildExampleDataForGL();
                break;
            case "lotprop"://批号属性
                // Choosing a lot property unlocks the row's columns and clearing it locks them
                // again. setEnableProp then narrows the columns by type, and SERIALNUM locks
                // "isnumaccord" again right after it was enabled.
                lotPropChange(newValue != null, index);
                if (!ObjectUtils.isEmpty(newValue)) {
                    DynamicObject lotProp = (DynamicObject) newValue;
                    getView().setEnable(Boolean.TRUE, index, "isnumaccord");
                    setEnableProp(index, lotProp);
                }
                //继续刷新示例
            case "splitsign":
            case "entrysplitsign"://子单据体分隔符
            case "format":
            case "length":
                // Falls through to default, which only breaks.
                buildExampleDataForGL();
            default:
                break;
        }
    }

    private void setDefaultEnable(int index) {
        getView().setEnable(Boolean.FALSE, index, COL_Arrays);
    }

    /**
     * @param en    使用方式
     * @param index
     */
    private void setEnableProp4UseMode(UseModeEnum en, int index) {
        // CUT locks the set value and step but opens length and the append and cut columns. A SEQ
        // row also keeps format and cut position locked. TOTAL locks the cut-related columns, and
        // also the set value unless the type is CONST. Any other mode changes nothing.
        if (UseModeEnum.CUT == en) {
            getView().setEnable(Boolean.FALSE, index, "settingvalue", "step");
            getView().setEnable(Boolean.TRUE, index, "attusingmode", "length", "addchar", "addstyle", "cutstyle");
            if (LotCodeItemTypeEnum.SEQ.getValue().equals(getLotProp(index).getString(PROP_TYPE))) {
                //序列号 格式、截取位置不可修改
                getView().setEnable(Boolean.FALSE, index, new String[]{"format", "cutstyle"});
            }
        } else if (UseModeEnum.TOTAL == en) {
            getView().setEnable(Boolean.FALSE, index, "length", "step", "addchar", "addstyle", "cutstyle");
            if (!LotCodeItemTypeEnum.CONST.getValue().equals(getLotProp(index).getString(PROP_TYPE))) {
                getView().setEnable(Boolean.FALSE, index, "settingvalue");
            }
        }
    }

    /**
     * Applies three layers in order: lotPropChange opens or locks every column, the type switch
     * narrows them, and the use-mode rules run last so their locks win. For example, on a SEQ row
     * in CUT mode the type opens "attusingmode", and CUT then locks the set value, step, format
     * and cut position.
     */
    private void setEnableProp(int index, DynamicObject lotProp) {
        lotPropChange(lotProp != null, index);

        if (lotProp == null) {
            return;
        }
        switch (LotCodeItemTypeEnum.getLotCodeItemTypeEnumByValue(lotProp.getString(PROP_TYPE))) {
            case CONST:
                //格式、设定值开放，其他不可编辑
                getView().setEnable(Boolean.FALSE, index, "attusingmode", "length", "step", "addchar", "addstyle", "cutstyle");
                getView().setEnable(Boolean.TRUE, index, "format", "settingvalue");
                break;
            case DATE:
                //格式-开放、其他-默认
                getView().setEnable(Boolean.FALSE, index, "attusingmode", "settingvalue", "length", "step", "addchar", "addstyle", "cutstyle");
                getView().setEnable(Boolean.TRUE, index, "format");
                break;
            case SERIALNUM:
                //设定值、长度、步长开放
                getView().setEnable(Boolean.FALSE, index, "attusingmode", "format", "addchar", "addstyle", "cutstyle", "isnumaccord");
                getView().setEnable(Boolean.TRUE, index, "settingvalue", "length", "step");
                break;
            case SEQ:
                //使用方式开放
                getView().setEnable(Boolean.TRUE, index, "attusingmode");
                break;
            case TXT:
                //文本 设定值不可改
                getView().setEnable(Boolean.FALSE, index, "settingvalue");
                getView().setEnable(Boolean.TRUE, index, "attusingmode", "format");
                break;
            default:
                break;
        }
        //处理使用方式会锁定的字段
        String useMode = (String) getModel().getValue("attusingmode", index);
        if (StringUtils.isNotEmpty(useMode)) {
            UseModeEnum en = UseModeEnum.getUseModeEnumEnumByValue(useMode);
            setEnableProp4UseMode(en, index);
        }
    }

    /**
     * 使用方式改为完整时，重置格式、格式值
     *
     * @param index
     */
    private void setDefaultValueComplete(int index) {
        // Only format and format value are reset. All eight columns in COL_Arrays are still
        // refreshed because the values were set inside an init block.
        getModel().beginInit();
        getModel().setValue("format", LotCodeFormatEnum.NORMAL.getName(), index);
        getModel().setValue("formatvalue", LotCodeFormatEnum.NORMAL.getValue(), index);
        getModel().endInit();
        for (String key : COL_Arrays) {
            getView().updateView(key, index);
        }
    }

    /**
     * Clears the set value and step, sets format NORMAL, and defaults the append and cut positions
     * to "1". SEQ then overrides to length 3, append character "0", append position "0" and no cut
     * position. TXT sets length 10, and other types keep their length.
     */
    private void setDefaultValue(int index) {
        getModel().beginInit();
        //设定值、步长、格式、格式值
        getModel().setValue("settingvalue", null, index);
        getModel().setValue("step", null, index);
        getModel().setValue("format", LotCodeFormatEnum.NORMAL.getName(), index);
        getModel().setValue("formatvalue", LotCodeFormatEnum.NORMAL.getValue(), index);

        //追加位置、截取位置
        getModel().setValue("addstyle", "1", index);
        getModel().setValue("cutstyle", "1", index);
        LotCodeItemTypeEnum ienum = LotCodeItemTypeEnum.getLotCodeItemTypeEnumByValue(getLotProp(index).getString(PROP_TYPE));

        switch (ienum) {
            case SEQ:
                //流水序号-长度、追加字符串、追加位置
                getModel().setValue("length", 3, index);
                getModel().setValue("addchar", "0", index);
                getModel().setValue("addstyle", "0", index);
                getModel().setValue("cutstyle", null, index);
                break;
            case TXT:
                //文本-长度
                getModel().setValue("length", 10, index);
                break;
            default:
                break;
        }
        getModel().endInit();
        for (String key : COL_Arrays) {
            getView().updateView(key, index);
        }
    }

    /**
     * Returns -1 until a row has been clicked since the page opened; otherwise it returns the
     * cached index parsed back to an integer.
     */
    private Integer getFocusRow() {
        String rowIndex = getPageCache().get(CACHEKEY_FOCUSROW);
        if (rowIndex == null) {
            return -1;
        }
        return Integer.valueOf(rowIndex);
    }


    private DynamicObject getLotProp() {
        return getLotProp(getFocusRow());
    }

    private DynamicObject getLotProp(int row) {
        return (DynamicObject) getModel().getValue("lotprop", row);
    }

    /**
     * Null parameters or a null callback are simply not set on the show parameter.
     */
    private void showForm(String formId, Map<String, Object> params, CloseCallBack closeCallBack, ShowType showType) {
        FormShowParameter param = new FormShowParameter();
        param.getOpenStyle().setShowType(showType);
        param.setFormId(formId);
        if (params != null) {
            param.setCustomParams(params);
        }
        if (closeCallBack != null) {
            param.setCloseCallBack(closeCallBack);
        }
        getView().showForm(param);
    }

    private boolean checkLotPropIsNull(int row, CellClickEvent evt) {
        // Reads "lotprop" from the row of the data entity at that index. It returns true and shows
        // a tip when the value is empty.
        Object ob = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(row).get("lotprop");
        if (ObjectUtils.isEmpty(ob)) {
            getView().showTipNotification(ResManager.loadKDString("请先选择批号属性。", "LotCodeRulePlugin_0", "bd-sbd-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the preview from all rows and uses the same locale fallback as afterBindData.
     * Unlike there, the data-changed flag is not reset, so an edit leaves the form marked as
     * changed.
     */
    private void buildExampleDataForGL() {

        DynamicObjectCollection entry = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        ILocaleString example = (ILocaleString) getView().getModel().getValue("example");
        Map<String, String> exampleMap = LotCodeRuleHelper.buildExampleDataForGL(entry);
        example.setLocaleValue_en(exampleMap.get("en"));
        example.setLocaleValue_zh_CN(exampleMap.get("zh_CN"));
        example.setLocaleValue_zh_TW(exampleMap.get("zh_TW"));
        if (exampleMap.get("en") == null) {
            example.setLocaleValue(exampleMap.get("zh_CN"));
        }
        if (null == exampleMap.get("zh_CN")) {
            example.setLocaleValue(exampleMap.get("en"));
        }
        getModel().setValue("example", example);
    }

    /**
     * lotprop改变，设置打开可编辑
     *
     * @param enable
     * @param row
     */
    private void lotPropChange(boolean enable, int row) {
        // Opens or locks nine columns together. The entry separator can only be opened on rows
        // after the first: row 0 keeps it locked and row 2 can enable it. The lot property is read
        // only when enabling, so a row without one never reaches getString here.
        getView().setEnable(enable, row, new String[]{"format", "cutstyle", "settingvalue", "attusingmode", "length", "step", "addchar", "addstyle", "isnumaccord"});
        getView().setEnable(Boolean.valueOf(!(0 == row) && enable), row, new String[]{"entrysplitsign"});
        if (enable && LotCodeItemTypeEnum.SEQ.getValue().equals(getLotProp(row).getString(PROP_TYPE))) {
            //序列号 格式、截取位置不可修改
            getView().setEnable(Boolean.FALSE, row, new String[]{"format", "cutstyle"});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // After an operation, a record that now has a modifier shows the page panel hidden in
        // afterBindData.
        Object modifier = getModel().getValue("modifier");
        if (modifier == null) {
            return;
        }
        getView().setVisible(Boolean.TRUE, "pagepanel");//显示分页插件
    }

}
