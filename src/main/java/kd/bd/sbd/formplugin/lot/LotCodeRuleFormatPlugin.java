/*
 * Serves as a selection form for lot code formats. On new data it fills the entry formatentry with
 * one row per LotCodeFormatEnum constant. A row double-click, or the btnreturndata button, returns
 * the focused row's format and value to the parent view, together with the opener's currentRow
 * custom parameter, and then closes the form.
 */
package kd.bd.sbd.formplugin.lot;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bd.sbd.enums.LotCodeFormatEnum;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class LotCodeRuleFormatPlugin extends AbstractFormPlugin implements RowClickEventListener {

    private static final String ENTRYKEY="formatentry";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here is what routes row double-clicks and the return button's clicks to this
        // plugin.
        EntryGrid eg = this.getControl(ENTRYKEY);
        eg.addRowClickListener(this);
        this.addClickListeners("btnreturndata");
    }
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initEntryData();
    }
    @Override
    public void entryRowClick(RowClickEvent event) {

    }

    @Override
    public void entryRowDoubleClick(RowClickEvent event) {
        returnRowDataToParent();
        this.getView().close();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control) evt.getSource();
        switch (ctlSource.getKey()) {
            case "btnreturndata":
                EntryGrid grid = this.getControl(ENTRYKEY);
                int focusRow = grid.getEntryState().getFocusRow();
                // A negative focus row means no row is selected, so a tip is shown and the form
                // stays open.
                if (focusRow >= 0) {
                    returnRowDataToParent();
                    this.getView().close();
                    break;
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择行。", "LotCodeRuleFormatPlugin_0", "bd-sbd-formplugin", new Object[0]));
                    break;
                }
        }
    }

    //按批号格式枚举初始化分录
    private void initEntryData() {
        LotCodeFormatEnum[] arrays = LotCodeFormatEnum.values();
        // The returned row indexes also index the enum array, so the new rows must be numbered 0
        // to n-1, as in the empty entry of a newly created form.
        int[] rows = this.getModel().batchCreateNewEntryRow(ENTRYKEY, arrays.length);
        for(int row : rows) {
            this.getModel().setValue("format",arrays[row].getName(),row);
            this.getModel().setValue("value",arrays[row].getValue(),row);
        }
    }

    //返回数据
    private void returnRowDataToParent(){
        AbstractGrid grid=this.getControl(ENTRYKEY);
        int focusRow = grid.getEntryState().getFocusRow();
        Map<String,Object> map=new HashMap<>();
        map.put("format",this.getModel().getValue("format",focusRow));
        map.put("value",this.getModel().getValue("value",focusRow));
        // currentRow is echoed back unchanged from the opener's custom parameters.
        map.put("currentRow",this.getView().getFormShowParameter().getCustomParam("currentRow"));
        this.getView().returnDataToParent(map);
    }
}
