/*
 * Maintains a batch-update dialog for material purchase and sales info fields, delegating all
 * logic to BatchUpdFieldHelper. After new data is created, and whenever either of the two
 * update-field combos changes, the helper refreshes the update-value input. It sets the input's
 * visibility first, then its control and then its options. The OK button runs the batch update,
 * and the updatevaluef7 lookup list is filtered by the helper.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;

import kd.bd.sbd.business.helper.BatchUpdFieldHelper;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 批量维护对物料信息的辅字段进行维护
 */
public class BatchUpdFieldFormPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    private static final Log log = LogFactory.getLog(BatchUpdFieldFormPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 初始化控件
        BatchUpdFieldHelper.setUpdFieldVisibility(getView());
        // 设置修改值显隐
        BatchUpdFieldHelper.setUpdValVisibility(getView());
        // 设置修改值控件
        BatchUpdFieldHelper.setUpdValProp(getView(), getModel());
        // 设置修改值可选项
        BatchUpdFieldHelper.setUpdValOptions(getView(), getModel());
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        // 更新字段变更时，修改值随之更新
        if ("mtpurinfocombofield".equals(fieldKey) || "mtsaleinfocombofield".equals(fieldKey)) {
            // 设置修改值显隐
            BatchUpdFieldHelper.setUpdValVisibility(getView());
            // 设置修改值控件
            BatchUpdFieldHelper.setUpdValProp(getView(), getModel());
            // 设置修改值可选项
            BatchUpdFieldHelper.setUpdValOptions(getView(), getModel());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 监听事件
        this.addClickListeners("btnok");
        BasedataEdit updatevaluef7 = this.getControl("updatevaluef7");
        // Registering here lets beforeF7Select restrict the candidates offered for the update
        // value.
        updatevaluef7.addBeforeF7SelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The key is lowercased before matching, so the switch cases must be written in lowercase.
        String key = ((Control)evt.getSource()).getKey().toLowerCase();
        switch (key) {
            case "btnok":
                // OK按钮
                TraceSpan span = Tracer.create("sbd BatchUpdFieldFormPlugin","click:BatchUpdFieldHelper.batchUpdate");
                try {
                    log.info("click ok button, execute sbd BatchUpdFieldHelper.batchUpdate");
                    BatchUpdFieldHelper.batchUpdate(this.getView(), this.getModel());
                } finally {
                    // Closing in finally ends the span even when batchUpdate throws.
                    if (span != null) {
                        span.close();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        BasedataEdit edit = (BasedataEdit)event.getSource();
        String key = edit.getKey();
        switch (key) {
            case "updatevaluef7":
                // Only updatevaluef7 gets a filter; other base data lookups on this form open
                // unfiltered.
                BatchUpdFieldHelper.updValF7Filter(event, getView());
                break;
            default:
                break;
        }
    }

}
