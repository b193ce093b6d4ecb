/*
 * Guards the list's replace operation on BOM template records. beforeDoOperation cancels it unless
 * the organization id kept in the page cache under createOrg may create this entity's data,
 * exactly one distinct record is selected, that record still exists, was created by that same
 * organization and has status C. afterDoOperation stores in the page cache key replace whether the
 * last finished operation was replace ("1") or anything else ("0"). getEntityNumber gives the
 * entity used to load the selected record.
 */
package kd.bd.sbd.formplugin.pdm.mftbom;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class BOMTplList extends AbstractListPlugin {

    /**
     * Runs after every operation, so the replace flag is overwritten each time. A blank key falls
     * into the else branch and stores "0".
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {

        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();
        if(StringUtils.isNotBlank(operateKey) && "replace".equalsIgnoreCase(operateKey)){

            this.getPageCache().put("replace","1");
        }else
        {
            this.getPageCache().put("replace","0");
        }
    }

    /**
     * The checks run in a fixed order. The first failure shows a message, sets cancel and returns,
     * so later checks and the database load are skipped. Any operation key other than replace
     * passes through untouched.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String entity = ((AbstractListView)this.getView()).getEntityTypeId();
        ListSelectedRowCollection rows= operate.getListSelectedData();
        // The organization id is kept as a string. It must parse as a long further down, and it is
        // also compared as a string with the record's createorg.
        String useOrgID=this.getPageCache().get("createOrg");

        if ("replace".equalsIgnoreCase(operate.getOperateKey())){

            if (StringUtils.isBlank(useOrgID)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择业务组织。", "BOMTplList_10",
                        "bd-mpdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;

            }else {

                MainEntityType met = EntityMetadataCache.getDataEntityType(entity);
                // The app id is looked up from the app number on the show parameter, falling back
                // to the entity metadata's app id if that lookup throws. A blank app number leaves
                // appid null when it is passed to getCreateOrgList.
                String appNumber = this.getView().getFormShowParameter().getAppId();
                String appid = null;
                if (!kd.bos.util.StringUtils.isBlank(appNumber)) {
                    try {
                        appid = AppMetadataCache.getAppInfo(appNumber).getId();
                    } catch (Exception ex) {
                        appid = met.getAppId();
                    }
                }
                // Blank values were rejected above, but a non-numeric cached value makes parseLong
                // throw NumberFormatException.
                long useOrgId = Long.parseLong(useOrgID);

                // Lists the organizations allowed to create this entity in the app. The cached
                // organization must be among them; useOrgId autoboxes to Long, so contains
                // compares by value.
                List<Long> createOrgs = BaseDataServiceHelper.getCreateOrgList(entity, appid);
                if (createOrgs.isEmpty()) {
                    args.setCancel(true);
                    String info = String.format(ResManager.loadKDString("找不到有权创建%1$s的业务组织，请检查功能权限或者控制规则是否配置正确。", "BOMTplList_9", "bd-mpdm-formplugin", new Object[0]), met.getDisplayName());
                    this.getView().showTipNotification(info);
                    return;
                } else if (!createOrgs.contains(useOrgId)) {
                    this.getView().showTipNotification(ResManager.loadKDString("当前组织不允许创建基础数据。", "BOMTplList_3",
                            "bd-mpdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }

            //选中行为空报错
            if (rows == null || rows.isEmpty()) {

                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BOMTplList_4",
                        "bd-mpdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;

            }

            //不支持批量操作

            Set<Object> rowIds = new HashSet<>(rows.size());
            for (ListSelectedRow row : rows){
                rowIds.add(row.getPrimaryKeyValue());
            }

            if (rowIds.size()>1){

                this.getView().showErrorNotification(ResManager.loadKDString("不支持批量BOM替代，请重新选择数据。", "BOMTplList_5",
                        "bd-mpdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;

            }

            // After deduplication every row shares one key, so the first row stands for the whole
            // selection.
            ListSelectedRow row = rows.get(0);
            QFilter qFilter = new QFilter("id","=",row.getPrimaryKeyValue());
            // Loads by the entity id from the form configuration rather than the list's entity
            // type id, and fetches only the fields these checks read.
            DynamicObject o = BusinessDataServiceHelper.loadSingle(getEntityNumber(),"id,createorg,status,enable",new QFilter[]{qFilter});
            if (o==null){

                this.getView().showErrorNotification(ResManager.loadKDString("该数据不存在可能已被删除，请刷新数据再进行操作。", "BOMTplList_6",
                        "bd-mpdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }


            // createorg may come back as a loaded object or as a raw id. Both become a string to
            // match the cached id, so a pk of 100 and a cached "100" are equal.
            Object createOrg = o.get("createorg");
            String createOrgId = "";
            if (createOrg instanceof DynamicObject) {
                createOrgId = String.valueOf(((DynamicObject) createOrg).getPkValue());

            } else {
                createOrgId = String.valueOf(createOrg);
            }

            if (!createOrgId.equals(useOrgID)) {
                this.getView().showErrorNotification(ResManager.loadKDString("不是当前组织创建的数据，无法进行BOM替代。", "BOMTplList_7",
                        "bd-mpdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            String status = o.getString("status");

            // Only status C, compared case-insensitively, allows replacement; a null status is
            // rejected.
            if (!"C".equalsIgnoreCase(status)){
                this.getView().showTipNotification(ResManager.loadKDString("数据状态不为已审核，不允许BOM替代。", "BOMTplList_8",
                        "bd-mpdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

        }



    }

    /**
     * Takes the list view's entity type id, looks up the form configuration of that id, and
     * returns the entity type id held by that configuration.
     */
    private String getEntityNumber() {

        String entity = ((AbstractListView)this.getView()).getEntityTypeId();
        entity = FormMetadataCache.getFormConfig(entity).getEntityTypeId();
        return entity;
    }
}
