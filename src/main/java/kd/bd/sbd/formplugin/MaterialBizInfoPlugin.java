/*
 * Customises material business info bills when they are opened from the material form, signalled
 * by a Boolean custom parameter openFromMaterial set to true. In that mode it hides header
 * controls, prefills material, organization, control strategy and unit fields from custom
 * parameters, and shows the creating organization read-only. It can also lock every field. On save
 * or submit it copies the creating organization into the use organization, the page cache and
 * operation variables. When the bill is not opened from the material form, the showcreateorg field
 * is hidden. When the parent page is botp_convertresult, the creating organization is also pushed
 * into the operation and the parent page cache.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class MaterialBizInfoPlugin extends AbstractBasePlugIn {

    /**
     * Custom parameter key that must hold a Boolean; any other type is treated as not opened from
     * the material form.
     */
    public static final String OPENFROMMATERIAL = "openFromMaterial";

    /**
     * Display-only copy of createorg, refreshed on new data and after every load.
     */
    public static final String PROP_SHOWCREATEORG = "showcreateorg";

    public static final String CURSELTABKEY = "curseltabkey";

    /**
     * Boolean custom parameter; when true all fields are disabled, and a new record has its
     * creator and creation time cleared.
     */
    public static final String ISALLENABLE = "isAllEnable";

    public static final String STATUS_A = "A";
    public static final String STATUS_B = "B";
    public static final String STATUS_C = "C";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // Without a show parameter there is no way to tell how the form was opened, so the
        // creating organization display is hidden.
        FormShowParameter lsp = (FormShowParameter) e.getSource();
        if (lsp == null) {
            getView().setVisible(Boolean.FALSE, new String[] {PROP_SHOWCREATEORG});
            return;
        }
        if (lsp.getCustomParam(OPENFROMMATERIAL) instanceof Boolean) {
            boolean openFromMaterial = lsp.getCustomParam(OPENFROMMATERIAL);
            if (openFromMaterial) {
                // The listed controls each get a metadata item with vi set to 0, and the content
                // panel gets a white background colour; all of them are merged into the event's
                // items.
                List<Map<String, Object>> items = this.setitems(0, "fs_materialinfo", "materialinfo", "titleapanel",
                    "createorg");
                Map<String, Object> item = new HashMap<>();
                item.put("id", "conentpanel");
                item.put("bc", "#FFFFFF");
                items.add(item);
                e.getItems().addAll(items);
            }
        }
    }

    /**
     * Builds one two-key map per control id, in the order the ids are given.
     */
    private List<Map<String, Object>> setitems(int i, String... ctrs) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(ctrs.length);
        Map<String, Object> item = null;

        for (String ctr : ctrs) {
            item = new HashMap<String, Object>(2);
            item.put("id", ctr);
            item.put("vi", 0);
            items.add(item);
        }
        return items;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        BillShowParameter lsp = (BillShowParameter) this.getView().getFormShowParameter();
        if (lsp == null) {
            return;
        }

        if (lsp.getCustomParam(OPENFROMMATERIAL) instanceof Boolean) {
            boolean openFromMaterial = lsp.getCustomParam(OPENFROMMATERIAL);
            if (!openFromMaterial) {
                return;
            }
            // Prefilling happens only for new data opened from the material form.
            this.setInitializeData(lsp);
        }
    }

    /**
     * Expects the "useorg" custom parameter to be present, because it is converted to a string for
     * the page cache and control strategy; "materialid" and "baseunit" are optional.
     */
    protected void setInitializeData(BillShowParameter lsp) {
        Object materialId = lsp.getCustomParam("materialid");
        if (materialId != null) {
            this.getModel().setValue("masterid", materialId);
        }
        Object useOrgId = lsp.getCustomParam("useorg");
        String formId = lsp.getFormId();
        this.getPageCache().put("createOrg", useOrgId.toString());
        // The field writes are made between beginInit and endInit, so they run in the model's init
        // mode.
        this.getModel().beginInit();
        this.getModel().setValue("useorg", useOrgId);
        this.getModel().setValue("createorg", useOrgId);
        // Use organization, creating organization and its display copy all start as the same
        // organization passed in by the caller.
        this.getModel().setValue(PROP_SHOWCREATEORG, useOrgId);
        // The control strategy is looked up from this bill's form id and that organization.
        String bdCtrlStrgy = BaseDataServiceHelper.getBdCtrlStrgy(formId,
            useOrgId.toString());
        this.getModel().setValue("ctrlstrategy", bdCtrlStrgy);
        Object baseUnitId = lsp.getCustomParam("baseunit");
        // 自动带出采购主单位和销售主单位
        if ("bd_materialpurchaseinfo".equals(formId) && baseUnitId != null) {
            this.getModel().setValue("purchaseunit", baseUnitId);
            this.getModel().setValue("baseunit", baseUnitId);
        }
        if ("bd_materialsalinfo".equals(formId) && baseUnitId != null) {
            this.getModel().setValue("salesunit", baseUnitId);
        }
        // Creator and creation time are cleared only for a record without a primary key.
        if (lsp.getPkId() == null) {
            if (lsp.getCustomParam(ISALLENABLE) instanceof Boolean) {
                boolean isallenable = lsp.getCustomParam(ISALLENABLE);
                if (isallenable) {// 重新开始录入，不带出录入人和录入时间
                    this.getModel().setValue("creator", null);
                    this.getModel().setValue("createtime", null);
                }
            }
        }
        this.getModel().endInit();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate oper = (FormOperate) args.getSource();
        // The appnumber variable is set for every operation, before any early return.
        oper.getOption().setVariableValue("appnumber", "sbd");

        BillShowParameter lsp = (BillShowParameter) this.getView().getFormShowParameter();
        if (lsp == null) {
            return;
        }
        if (lsp.getCustomParam(OPENFROMMATERIAL) instanceof Boolean) {
            boolean openFromMaterial = lsp.getCustomParam(OPENFROMMATERIAL);
            if (!openFromMaterial) {
                return;
            }
            // On save or submit, the current creating organization becomes the use organization
            // and is passed on as the useOrgID operation variable and the createOrg page cache
            // entry.
            if ("save".equals(oper.getOperateKey()) || "submit".equals(oper.getOperateKey())) {
                DynamicObject createorg = (DynamicObject) getModel().getValue("createorg");
                if (createorg != null) {
                    getPageCache().put("createOrg", createorg.getPkValue().toString());
                    getModel().setValue("useorg", createorg);
                    getModel().setValue("useorg_id", createorg.getPkValue());
                    String useOrgID = createorg.getPkValue().toString();
                    this.getPageCache().put("createOrg", useOrgID);
                    oper.getOption().setVariableValue("useOrgID", useOrgID);
                }
            }
        }
        // 父页面为botp_convertresult时，把创建组织传给操作参数和父页面缓存
        if ("botp_convertresult".equals(lsp.getParentFormId())) {
            DynamicObject createorg = (DynamicObject) getModel().getValue("createorg");
            // useOrg is written before the null check, so a null creating organization is copied
            // too, and the method then returns.
            getModel().setValue("useOrg", createorg);
            if (createorg == null) {
                return;
            }

            oper.getOption().setVariableValue("createOrg", createorg.getPkValue().toString());

            IFormView parentView =
                this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            if (null != parentView) {
                IPageCache pageCache = parentView
                    .getService(IPageCache.class);
                pageCache.put("createOrg", createorg.getPkValue().toString());
            }
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        Object createorg = this.getModel().getValue("createorg");
        this.getModel().beginInit();
        // Mirrors the loaded createorg into the display field in init mode, so loaded records show
        // the same value as new ones.
        this.getModel().setValue(PROP_SHOWCREATEORG, createorg);
        this.getModel().endInit();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        BillShowParameter lsp = (BillShowParameter) this.getView().getFormShowParameter();
        if (lsp == null) {
            getView().setVisible(Boolean.FALSE, new String[] {PROP_SHOWCREATEORG});
            return;
        }
        if (lsp.getCustomParam(OPENFROMMATERIAL) instanceof Boolean) {
            boolean openFromMaterial = lsp.getCustomParam(OPENFROMMATERIAL);
            if (openFromMaterial) {
                // Opened from the material form, the display field stays visible but read-only; in
                // every other case it is hidden.
                this.getView().setEnable(Boolean.FALSE, new String[] {PROP_SHOWCREATEORG});
                this.setAllCtrEnable(lsp);
                return;
            }
        }
        getView().setVisible(Boolean.FALSE, new String[] {PROP_SHOWCREATEORG});
    }

    /**
     * Disables every property of the bill's data entity type when ISALLENABLE is true; setEnable
     * receives the negated flag, which is false.
     */
    private void setAllCtrEnable(BillShowParameter lsp) {
        if (lsp.getCustomParam(ISALLENABLE) instanceof Boolean) {
            boolean isallenable = lsp.getCustomParam(ISALLENABLE);
            if (!isallenable) {
                return;
            }
            List<String> propertys = new ArrayList<>();
            for (IDataEntityProperty property : this.getModel().getDataEntityType().getProperties()) {
                propertys.add(property.getName());
            }
            this.getView().setEnable(!isallenable, propertys.toArray(new String[0]));
        }
    }
}
