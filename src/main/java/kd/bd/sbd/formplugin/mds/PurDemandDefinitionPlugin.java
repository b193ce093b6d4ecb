/*
 * Handles the edit form of one demand-type record. Its enable and disable buttons follow the
 * record's enable value after binding and after those operations. A new record gets the current
 * organisation as its creating org when that is empty. Edits that put the start or end date out of
 * order are cleared at once. Submit is cancelled when the dates fail the same day-level checks
 * that comp makes.
 */
package kd.bd.sbd.formplugin.mds;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PurDemandDefinitionPlugin extends AbstractFormPlugin {
    private static final String BAR_DISABLE = "bar_disable";
    private static final String BAR_ENABLE = "bar_enable";
    private static final String KEY_ENDDATE = "enddate";
    private static final String KEY_STARTDATE = "startdate";
    private static final String SUBMIT = "submit";

    @Override
    public void afterBindData(EventObject e) {
        // 根据启用状态设置启用、禁用按钮是否可用
        String enable = (String) this.getModel().getValue("enable");
        // A value of "0" means disabled, so only the enable button is active; any other non-null
        // value means enabled; null leaves both buttons unchanged.
        if (enable != null) {
            if ("0".equals(enable)) {
                this.getView().setEnable(Boolean.TRUE, new String[] {BAR_ENABLE});
                this.getView().setEnable(Boolean.FALSE, new String[] {BAR_DISABLE});
            } else {
                this.getView().setEnable(Boolean.FALSE, new String[] {BAR_ENABLE});
                this.getView().setEnable(Boolean.TRUE, new String[] {BAR_DISABLE});
            }
        }
        super.afterBindData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel dm = this.getModel();
        if (dm == null) {
            return;
        }
        RequestContext rc = RequestContext.get();
        // Without a request context the id is -1, which the positive check below skips, so no
        // default org is set.
        Long curOrgID = rc == null ? -1L : rc.getOrgId();
        final Object createOrgObj = dm.getValue("createorg");
        if (createOrgObj == null && curOrgID > 0) {
            dm.setValue("createorg", curOrgID);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();

        // The buttons switch on the operation key alone, so disabling turns on enable and enabling
        // turns on disable.
        if (StringUtils.equals("disable", operateKey)) {
            this.getView().setEnable(Boolean.FALSE, new String[] {BAR_DISABLE}); // 禁用按钮
            this.getView().setEnable(Boolean.TRUE, new String[] {BAR_ENABLE});
        }
        if (StringUtils.equals("enable", operateKey)) {
            this.getView().setEnable(Boolean.FALSE, new String[] {BAR_ENABLE}); // 禁用按钮
            this.getView().setEnable(Boolean.TRUE, new String[] {BAR_DISABLE});
        }
        super.afterDoOperation(args);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate op = (FormOperate) args.getSource();
        String key = op.getOperateKey();
        // Only submit is validated; a failure cancels it and leaves the error notification from
        // dateValidation shown.
        if (SUBMIT.equals(key)) {
            if (!dateValidation()) {
                args.setCancel(true);
            }
        }
        super.beforeDoOperation(args);
    }

    /**
     * Clears the new end date when its day is today or earlier, or is on or before the start day;
     * a null value needs no check.
     */
    private void chgend(Object newValue) {
        if (null == newValue) {
            return;
        }
        Date end = (Date) newValue;
        Date start = (Date) getModel().getValue(KEY_STARTDATE);
        Date now = new Date(System.currentTimeMillis());
        if (comp(now, end) || (null != start && comp(start, end))) {
            getModel().setValue(KEY_ENDDATE, null);
        }
    }

    /**
     * A start day before today is cleared at once; otherwise an end day on or before the new start
     * day is cleared.
     */
    private void chgstart(Object newValue) {
        if (null == newValue) {
            return;
        }
        Date start = (Date) newValue;
        Date now = new Date(System.currentTimeMillis());
        if (!comp(start, now)) {
            getModel().setValue(KEY_STARTDATE, null);
            return;
        }
        Date end = (Date) getModel().getValue(KEY_ENDDATE);
        if ((null != end && comp(start, end))) {
            getModel().setValue(KEY_ENDDATE, null);
        }
    }

    /**
     * 生效时间不能早于当前操作时间，如果输入失效时间，则需要晚于当前操作时间及生效时间；
     */
    private boolean dateValidation() {
        Date start = (Date) this.getModel().getValue(KEY_STARTDATE);
        Date end = (Date) this.getModel().getValue(KEY_ENDDATE);
        Date now = new Date(System.currentTimeMillis());
        // Same rules as in chgstart and chgend, checked again at submit because today may have
        // moved on since the dates were entered.
        if (start != null && !comp(start, now)) {
            this.getView().showErrorNotification(ResManager.loadKDString("生效时间不能早于当前操作时间。", "PurDemandDefinitionPlugin_0", "bd-sbd-formplugin", new Object[0]));
            return false;
        }
        if (end != null && comp(now, end)) {
            this.getView().showErrorNotification(ResManager.loadKDString("失效时间不能早于或等于当前操作时间。", "PurDemandDefinitionPlugin_1", "bd-sbd-formplugin", new Object[0]));
            return false;
        }
        if (start != null && end != null && comp(start, end)) {
            this.getView().showErrorNotification(ResManager.loadKDString("失效时间必须晚于生效时间。", "PurDemandDefinitionPlugin_2", "bd-sbd-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change-set entry is read, so one new value is handled per event.
        Object newValue = e.getChangeSet()[0].getNewValue();
        String keyProp = e.getProperty().getName();
        if (KEY_STARTDATE.equals(keyProp)) {
            chgstart(newValue);
            return;
        }
        if (KEY_ENDDATE.equals(keyProp)) {
            chgend(newValue);
            return;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 添加点击事件监听
        this.addItemClickListeners(new String[] {"tbmain"});
    }

    /**
     * Same day-level comparison as the list plugin: true when the first date's day equals or
     * follows the second's, ignoring time of day.
     */
    private boolean comp(Date comp, Date now) {
        Calendar nCal = Calendar.getInstance();
        nCal.setTime(now);
        Calendar cCal = Calendar.getInstance();
        cCal.setTime(comp);
        if (cCal.get(Calendar.YEAR) > nCal.get(Calendar.YEAR)) {
            return true;
        }
        if (cCal.get(Calendar.YEAR) < nCal.get(Calendar.YEAR)) {
            return false;
        }
        if (cCal.get(Calendar.MONTH) > nCal.get(Calendar.MONTH)) {
            return true;
        }
        if (cCal.get(Calendar.MONTH) < nCal.get(Calendar.MONTH)) {
            return false;
        }
        return cCal.get(Calendar.DATE) >= nCal.get(Calendar.DATE);
    }

}
