/*
 * Fills the "formatentry" grid with one row per ConfigCodeRuleFormatEnum value when the form's
 * data is created, and lets the user pick one row to send back to the form that opened it. A pick
 * is made either by double-clicking a row or by clicking "btnreturndata" with a focused row.
 * Either way returnRowDataToParent builds the result map from the focused row and the view is then
 * closed. The map also carries back the "currentRow" custom parameter unchanged, so the opener can
 * tell which of its own rows the choice belongs to.
 */
package kd.bd.sbd.formplugin.pdm;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bd.sbd.enums.ConfigCodeRuleFormatEnum;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 *
 * 编码规则格式设置
 *
 * */
public class ConfigCodeRuleFormatPlugin extends AbstractFormPlugin implements RowClickEventListener {

    private static final String ENTRYKEY = "formatentry";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid eg = this.getControl(ENTRYKEY);
        // Row clicks reach this plugin only because of this registration; entryRowClick does
        // nothing, and only the double-click acts.
        eg.addRowClickListener(this);
        this.addClickListeners("btnreturndata");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.initEntryData();
    }

    @Override
    public void entryRowClick(RowClickEvent event) {
    }

    @Override
    public void entryRowDoubleClick(RowClickEvent event) { //双击时返回行数据给父窗体
        this.returnRowDataToParent();
        this.getView().close();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control) evt.getSource();
        switch (ctlSource.getKey()) {
            case "btnreturndata": //将行数据返回给父窗体
                EntryGrid grid = this.getControl(ENTRYKEY);
                int focusRow = grid.getEntryState().getFocusRow();
                // A focus row below zero means no row is focused, so the user gets a tip instead
                // and the form stays open.
                if (focusRow >= 0) {
                    this.returnRowDataToParent();
                    this.getView().close();
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择行。", "LotCodeRuleFormatPlugin_0", "bd-sbd-formplugin"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化分录数据
     */
    private void initEntryData() {
        ConfigCodeRuleFormatEnum[] arrays = ConfigCodeRuleFormatEnum.values();
        // Indexing arrays by the returned row numbers assumes the new rows are numbered 0 to
        // length-1, that is, the entry holds no rows before this runs.
        int[] rows = this.getModel().batchCreateNewEntryRow(ENTRYKEY, arrays.length);
        for (int row : rows) {
            this.getModel().setValue("format", arrays[row].getName(), row);  //名字
            this.getModel().setValue("value", arrays[row].getValue(), row);  //值
        }
    }

    /**
     * 返回数据给父窗体
     */
    private void returnRowDataToParent() {
        AbstractGrid grid = this.getControl(ENTRYKEY);
        int focusRow = grid.getEntryState().getFocusRow();
        Map<String, Object> map = new HashMap<>();
        // Reads the focused row at call time, so callers must make sure a row is focused first, as
        // click does.
        map.put("format", this.getModel().getValue("format", focusRow));
        map.put("value", this.getModel().getValue("value", focusRow));
        // Echoed back as received, so the parent can write the result into the row that opened
        // this form.
        map.put("currentRow", this.getView().getFormShowParameter().getCustomParam("currentRow"));
        this.getView().returnDataToParent(map);
    }

}
