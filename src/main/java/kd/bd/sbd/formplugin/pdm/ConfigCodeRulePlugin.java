/*
 * Form plugin for a code rule whose entry rows each hold a code attribute (codeattr with an
 * attrtype), a format, a set value, a step length and a separator. Before save it checks the rows:
 * a rule needs at least one "E" (serial number) row, each "E" row needs an all-digit set value and
 * a step length above zero, and each "D" (constant) row needs a set value. After a successful
 * save, status becomes "C" both on the form and on the stored record found by number; "modify"
 * puts it back to "A". The read-only "example" field is rebuilt by getNumExample whenever a code
 * attribute, a separator, a set value or a date format changes, or a row is deleted. Clicking a
 * format cell while status is "A" opens a modal picker, and closedCallBack writes its answer into
 * the row passed as "currentRow".
 */
package kd.bd.sbd.formplugin.pdm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bd.sbd.enums.ConfigCodeRuleFormatEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 *
 * 编码规则
 *
 * */
public class ConfigCodeRulePlugin extends AbstractFormPlugin implements CellClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid grid = this.getControl("entryentity");
        // Without this registration cellClick would never run, and no format picker could be
        // opened.
        grid.addCellClickListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IDataModel model = this.getModel();
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String key = operate.getOperateKey();
        if ("save".equals(key)) {
            DynamicObjectCollection col = model.getEntryEntity("entryentity");
            boolean flag = false;
            for (DynamicObject obj : col) {
                DynamicObject codeAttr = obj.getDynamicObject("codeattr");
                if (codeAttr == null) {
                    // Rows with no code attribute chosen are skipped and count neither toward nor
                    // against the rule.
                    continue;
                }
                String attrType = codeAttr.getString("attrtype");
                if ("E".equals(attrType)) {
                    flag = true;
                    // Every "E" row is validated, not just the first; one failing row cancels the
                    // save, but the loop keeps going.
                    this.checkSerialMustControl(args, obj);
                } else if (StringUtils.equals("D", attrType) && obj != null) {
                    String setValueStr = obj.getString("setvalue");
                    if (setValueStr == null || StringUtils.isEmpty(setValueStr)) {
                        this.getView().showTipNotification(ResManager.loadKDString("常量的设置值不能为空。", "ConfigCodeRulePlugin_9", "bd-sbd-formplugin"));
                        args.setCancel(true);
                        // Returns at the first empty constant, so the later rows and the
                        // missing-serial-number check are not evaluated.
                        return;
                    }
                }
            }
            // Runs only after all rows pass the constant check; a rule made only of constant and
            // text rows is rejected here.
            if (flag == false) {
                this.getView().showTipNotification(ResManager.loadKDString("规则中必须包含属性为“流水号”类型的编码段。", "ConfigCodeRulePlugin_0", "bd-sbd-formplugin"));
                args.setCancel(true);
            }
        }
    }

    /**
     * 流水号设置值校验
     *
     * @param args
     * @param codeAttrDO
     */
    public void checkSerialMustControl(BeforeDoOperationEventArgs args, DynamicObject codeAttrDO) {
        if (codeAttrDO == null) {
            return;
        }
        String setValueStr = codeAttrDO.getString("setvalue");
        int stepLength = codeAttrDO.getInt("steplength");
        // Empty is rejected here first, because the digit pattern below also matches an empty
        // string.
        if (setValueStr == null || StringUtils.isEmpty(setValueStr)) { //设置值不能为空
            this.getView().showTipNotification(ResManager.loadKDString("流水号的设置值不能为空。", "ConfigCodeRulePlugin_7", "bd-sbd-formplugin"));
            args.setCancel(true);
            return;
        }
        // For example "0010" passes and "00A1" fails.
        if (!Pattern.matches("^[0-9]*$", setValueStr)) { //设置值只能输入纯数字
            this.getView().showTipNotification(ResManager.loadKDString("流水号的设置值只能输入纯数字。", "ConfigCodeRulePlugin_10", "bd-sbd-formplugin"));
            args.setCancel(true);
            return;
        }
        // A null step length reads as 0 through getInt and is rejected too.
        if (stepLength <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("流水号的步长必须大于0。", "ConfigCodeRulePlugin_8", "bd-sbd-formplugin"));
            args.setCancel(true);
            return;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        IDataModel model = this.getModel();
        if ("save".equals(key) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // The saved bill is reloaded by number so its stored status can be set to "C" as well,
            // not just the form's copy.
            String number = model.getValue("number").toString();
            this.getModel().setValue("status", "C");
            QFilter filter = new QFilter("number", "=", number);
            QFilter[] arr = {filter};
            DynamicObject obj = BusinessDataServiceHelper.loadSingle("bd_configcoderule", "number,status", arr);
            if (obj != null) {
                obj.set("status", "C");
                SaveServiceHelper.save(new DynamicObject[]{obj});
                // Clears the changed flag on status so that writing it here does not count as an
                // unsaved user edit.
                this.getModel().getDataEntity().getDataEntityState().setBizChanged((this.getModel().getDataEntityType().getProperty("status").getOrdinal()), false);
            }
        }
        if ("modify".equals(key)) {
            // Status "A" is what cellClick requires before it opens a format picker.
            this.getModel().setValue("status", "A");
            this.getModel().getDataEntity().getDataEntityState().setBizChanged((this.getModel().getDataEntityType().getProperty("status").getOrdinal()), false);
        }
        if ("newentry".equals(key) || "insertentry".equals(key)) {
            String separator = (String) model.getValue("separator");
            if (StringUtils.isNotEmpty(separator)) {
                EntryGrid eg = this.getControl("entryentity");
                int[] arr = eg.getSelectRows();
                this.getModel().beginInit();
                // Takes the first selected row as the row just added and copies the header
                // separator into it.
                model.setValue("entryseparator", separator, arr[0]);
                this.getModel().endInit();
                this.getView().updateView("entryseparator", arr[0]);
            }
        }
        if ("deleteentry".equals(key)) {
            DynamicObjectCollection col = this.getModel().getEntryEntity("entryentity");
            // The deleted row's segment and separator drop out of the rebuilt example.
            String example = this.getNumExample(col);
            this.getModel().setValue("example", example);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        super.propertyChanged(event);
        String proName = event.getProperty().getName();
        ChangeData[] changeDatas = event.getChangeSet();
        // With no change set there is no row index to act on; when there are several changes, only
        // the first is handled.
        if (changeDatas == null || changeDatas.length == 0) {
            return;
        }
        ChangeData changeData = changeDatas[0];

        if ("codeattr".equals(proName)) {
            DynamicObjectCollection col = this.getModel().getEntryEntity("entryentity");
            // Defaults the row's format before the example is built, so a new date row already
            // renders with yyyyMMdd.
            this.setFormatCom(changeData);
            String example = this.getNumExample(col);
            this.getModel().beginInit();
            this.getModel().setValue("example", example);
            int i = changeData.getRowIndex();
            // A new attribute type invalidates the old set value and step length, so both are
            // cleared for the row.
            this.getModel().setValue("setvalue", null, i);
            this.getModel().setValue("steplength", null, i);
            this.getModel().endInit();
            this.getView().updateView("example");
        }
        if ("entryseparator".equals(proName)) {
            DynamicObjectCollection col = this.getModel().getEntryEntity("entryentity");
            int i = changeData.getRowIndex();
            DynamicObject codeAttr = getModel().getEntryRowEntity("entryentity", i).getDynamicObject("codeattr");
            // A separator on a row with no code attribute still adds to the example, but changing
            // it alone does not rebuild the example.
            if (null != codeAttr) {
                String example = this.getNumExample(col);
                this.getModel().setValue("example", example);
            }
        }

        if ("setvalue".equals(proName)) {
            DynamicObjectCollection col = this.getModel().getEntryEntity("entryentity");
            String example = this.getNumExample(col);
            this.getModel().setValue("example", example);
            int rowIndex = changeData.getRowIndex();
            final Object newValue = changeData.getNewValue();
            final Object oldValue = changeData.getOldValue();
            // The example has already been built from the new value; if a revert happens, the
            // reverted value goes through setValue again.
            this.checkSetValueSerial(newValue, oldValue, rowIndex);
        }
    }

    /**
     * 检查设置值内容是否为数字
     *
     * @param newValue
     * @param oldValue
     * @param rowIndex
     */
    private void checkSetValueSerial(Object newValue, Object oldValue, int rowIndex) {
        // Clearing a set value is allowed here; emptiness is only enforced at save time.
        if (StringUtils.isBlank(newValue)) {
            return;
        }
        this.getModel().beginInit();
        Object codeattr = this.getModel().getValue("codeattr", rowIndex);
        String attrType = "";
        if (codeattr instanceof DynamicObject)
            attrType = ((DynamicObject) codeattr).getString("attrtype");
        // Only serial number rows are restricted to digits; on failure the previous value is
        // restored and the user is told why.
        if ("E".equals(attrType)) {
            if (!Pattern.matches("^[0-9]*$", newValue.toString())) { //设置值只能输入纯数字
                this.getView().showTipNotification(ResManager.loadKDString("流水号的设置值只能输入纯数字。", "ConfigCodeRulePlugin_10", "bd-sbd-formplugin"));
                this.getModel().setValue("setvalue", oldValue, rowIndex);
                this.getView().updateView("setvalue", rowIndex);
            }
        }
        this.getModel().endInit();
    }

    /**
     * 根据属性类型填充格式
     */
    private void setFormatCom(ChangeData changeData) {
        Object obj = changeData.getNewValue();
        int i = changeData.getRowIndex();
        if (obj == null) {
            return;
        }
        String attrtype = ((DynamicObject) obj).get("attrtype").toString();
        // Types "C", "E", "A" and "D" get the NORMAL format, "B" gets yyyyMMdd, and any other type
        // leaves the format as it was.
        if ("C".equals(attrtype) || "E".equals(attrtype) || "A".equals(attrtype) || "D".equals(attrtype)) {
            this.getModel().beginInit();
            this.getModel().setValue("format", ConfigCodeRuleFormatEnum.NORMAL.getName(), i);
            this.getModel().setValue("formatvalue", ConfigCodeRuleFormatEnum.NORMAL.getValue(), i);
            this.getModel().endInit();
            this.getView().updateView("format", i);
            this.getView().updateView("formatvalue", i);
        } else if ("B".equals(attrtype)) {
            this.getModel().beginInit();
            this.getModel().setValue("format", "yyyyMMdd", i);
            this.getModel().setValue("formatvalue", "yyyyMMdd", i);
            this.getModel().endInit();
            this.getView().updateView("format", i);
            this.getView().updateView("formatvalue", i);
        }
        if ("D".equals(attrtype) || "E".equals(attrtype)) {
            // Written outside the init block, and only for constant and serial number rows.
            this.getModel().setValue("usemode", "A", i);
        }
    }

    /**
     * 更新编码示例值
     *
     * @param col
     * @return
     */
    private String getNumExample(DynamicObjectCollection col) {
        // Concatenates, for each row in order, its segment text followed by its separator; a row
        // with no code attribute adds only its separator. For example, a "D" row with set value
        // "AB" and separator "-" followed by an "E" row with set value "001" and separator ""
        // gives "AB-001".
        StringBuilder builder = new StringBuilder();
        for (DynamicObject obj : col) {
            DynamicObject codeAttr = obj.getDynamicObject("codeattr");
            String attrName = "";
            if (null != codeAttr) {
                String type = codeAttr.getString("attrtype");
                if ("B".equals(type)) {
                    String format = obj.getString("format");
                    // Date segments are rendered from the current date with the row's own format
                    // pattern, so the example changes from day to day.
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    attrName = sdf.format(new Date());
                }
                // 常量/流水号类型的示例取设置值
                else if ("D".equals(type) || "E".equals(type)) {
                    String setValue = obj.getString("setvalue");
                    if (StringUtils.isNotEmpty(setValue)) {
                        attrName = setValue;
                    }
                } else {
                    attrName = codeAttr.getString("name");
                }
            }
            String entrySepara = obj.getString("entryseparator");
            builder.append(attrName);
            builder.append(entrySepara);

        }
        return builder.toString();
    }

    @Override
    public void cellClick(CellClickEvent evt) {
        IDataModel model = this.getModel();
        String sourceFldKey = evt.getFieldKey();
        String status = "";
        Object statusObj = model.getValue("status");
        if (StringUtils.isNotBlank(statusObj)) {
            status = String.valueOf(statusObj);
        }
        // Pickers open only while status is "A"; after a successful save, status is "C" and clicks
        // on the format cell do nothing.
        if ("format".equals(sourceFldKey) && "A".equals(status)) {
            EntryGrid eg = this.getControl("entryentity");
            int[] arr = eg.getSelectRows();
            DynamicObject obj = this.getModel().getEntryRowEntity("entryentity", arr[0]);
            DynamicObject dynobj = obj.getDynamicObject("codeattr");
            if (null != dynobj) {
                String attrtype = dynobj.get("attrtype").toString();
                Map<String, Object> params = new HashMap<>();
                // The row index travels to the picker and back, so the answer lands on this row
                // even if the selection moves meanwhile.
                params.put("currentRow", arr[0]);
                if ("B".equals(attrtype)) {    //点击格式控件时，如果属性类型为“日期”时弹出“日期格式界面”
                    CloseCallBack closeCallBack = new CloseCallBack(this, "key_date");
                    this.showForm("bos_coderule_dateformat", params, closeCallBack, ShowType.Modal);
                }
                // Type "B" opens the date format form, "A" and "D" open the text format form, and
                // any other type opens nothing.
                if ("A".equals(attrtype)||"D".equals(attrtype)) {    //点击格式控件时，如果属性类型为“文本”或“常量”时弹出“格式设置界面”
                    CloseCallBack closeCallBack = new CloseCallBack(this, "key_textformat");
                    this.showForm("bd_configcoderule_format", params, closeCallBack, ShowType.Modal);
                }
            }
            // Reselects the clicked row.
            eg.selectRows(arr[0], false);
        }
    }

    @Override
    public void cellDoubleClick(CellClickEvent event) {

    }

    /**
     * 显示表单
     *
     * @param formId
     * @param params
     * @param closeCallBack
     * @param showType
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
        this.getView().showForm(param);
    }

    //处理日期格式、格式设置界面的返回数据
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        Object returnData = evt.getReturnData();
        // A picker closed without a choice returns empty data and leaves the row untouched.
        if (ObjectUtils.isEmpty(returnData)) {
            return;
        }
        String key = evt.getActionId();
        switch (key) {
            case "key_date":
                HashMap<String, Object> map1 = (HashMap) returnData;
                int currentRow1 = (int) map1.get("currentRow");
                this.getModel().beginInit();
                this.getModel().setValue("format", map1.get("format").toString(), currentRow1);
                this.getModel().setValue("formatvalue", map1.get("format").toString(), currentRow1);
                // The segment length is the length of the pattern text, for example 8 for
                // "yyyyMMdd".
                this.getModel().setValue("entrylength", Integer.valueOf(map1.get("format").toString().length()), currentRow1);
                this.getModel().endInit();
                this.getView().updateView("format", currentRow1);
                this.getView().updateView("formatvalue", currentRow1);
                this.getView().updateView("entrylength", currentRow1);
                DynamicObject object=(DynamicObject)this.getModel().getValue("codeattr",currentRow1);
                if(object!=null){
                    // The example is rebuilt only if the row is still a date row when the picker
                    // returns.
                    if("B".equals(object.getString("attrtype"))){
                        DynamicObjectCollection col = this.getModel().getEntryEntity("entryentity");
                        String example = this.getNumExample(col);
                        this.getModel().setValue("example", example);
                    }
                }
                break;
            case "key_textformat":
                HashMap<String, Object> map2 = (HashMap) returnData;
                int currentRow2 = (int) map2.get("currentRow");
                this.getModel().beginInit();
                this.getModel().setValue("formatvalue", map2.get("value").toString(), currentRow2);
                this.getModel().setValue("format", map2.get("format").toString(), currentRow2);
                this.getModel().endInit();
                this.getView().updateView("format", currentRow2);
                this.getView().updateView("formatvalue", currentRow2);
                String setValue = (String) this.getModel().getValue("setvalue", currentRow2);
                if (StringUtils.isNotEmpty(setValue)) {
                    // A picked value of "A" upper-cases the set value and "C" lower-cases it; any
                    // other value leaves it unchanged.
                    if ("A".equals(map2.get("value"))) {
                        setValue = setValue.toUpperCase();//将setValue值全部转化为大写
                    }
                    if ("C".equals(map2.get("value"))) {
                        setValue = setValue.toLowerCase();//将setValue值全部转化为小写
                    }
                }
                // Written outside the init block, so it goes through the setvalue branch of
                // propertyChanged, which rebuilds the example and checks the digits again.
                this.getModel().setValue("setvalue", setValue, currentRow2);
                break;
            default:
                break;
        }
    }
}
