/*
 * Maintains the entry of business types that apply to a bill type parameter. It keeps at most one
 * row flagged isdefault and marks the sole row default when only one exists. It blocks deleting
 * preset rows and hides business types already used in the entry from the business type lookup
 * list. The isdefault and lookup handlers read and write the entry through a Redis-backed page
 * model cache built for the current entity and page id rather than through getModel.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.IModelCache;
import kd.bos.entity.cache.RedisModelCache;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 业务单据类型适用参数表单插件
 */
public class BillTypeParameterFormPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();//变化后的新值
        DynamicObject curDynObj = e.getChangeSet()[0].getDataEntity();
        if ("isdefault".equals(propName)) {
            Boolean newBool =  Boolean.valueOf(String.valueOf(newValue));
            // Unchecking a row does nothing more, so the entry may end up with no default row.
            if (!newBool) {
                return;
            }
            //字段是否默认值是否为true,是将对应加载分录为true,其余分录为false
            int curSeq =(int)curDynObj.get("seq");
            IModelCache mc = getModelCache(getView().getEntityId());
            DynamicObject entity = mc.getAll();
            DynamicObjectCollection entryList = entity.getDynamicObjectCollection("entryentity");
            int entryRowCount = entryList.size();
            for (int i = 0; i < entryRowCount; i++) {
                DynamicObject entry = entryList.get(i);
                if (curSeq == (i + 1)) {
                    entry.set("isdefault", true);
                } else {
                    entry.set("isdefault", false);
                }
            }
            // The changed rows are written back to the page cache and the grid is redrawn to show
            // the new flags.
            mc.storeAll(entity);
            getView().updateView("entryentity");
        }else if("biztypenumber".equals(propName)){
            //业务类型仅仅为一个时,应默认为第一个
            DynamicObjectCollection entryentitys = getModel().getEntryEntity("entryentity");
            // Only an entry with exactly one row is defaulted; with two or more rows the user
            // picks the default.
            if(entryentitys.size()==1){
                // The row is set directly between beginInit and endInit, then updateView refreshes
                // the grid to show the new flag.
                getModel().beginInit();
                entryentitys.get(0).set("isdefault", true);
                getModel().endInit();
                getView().updateView("entryentity");
            }
        }
    }
    /**
     * Creates a new cache wrapper on every call for the entity's main type and the current page
     * id. Its reference provider fills referenced base data through BusinessDataReader.
     */
    private IModelCache getModelCache(String entityName)
    {
        MainEntityType met = EntityMetadataCache.getDataEntityType(entityName);
        RedisModelCache modelCache = null;
        if (modelCache == null)
        {
            modelCache = new RedisModelCache(new IRefrencedataProvider()
            {
                public void fillReferenceData(Object[] objects, IDataEntityType dataType)
                {
                    BusinessDataReader.loadRefence(objects, dataType);
                }
            },met, getView().getPageId());
        }
        return modelCache;
    }
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        if ("entryentity".equals(e.getEntryProp().getName())) {
            //判读是否存在预置属性
            int[] index = e.getRowIndexs();
            DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
            // Rows are checked in the given order; the first preset row shows an error and cancels
            // the whole deletion, so no selected row is removed.
            for(int i : index) {
                DynamicObject dynamicObject = entryentity.get(i);
                if(dynamicObject!=null){
                    Boolean ispreset = dynamicObject.getBoolean("ispreset");
                    if(ispreset){
                        getView().showErrorNotification(ResManager.loadKDString("预置业务类型不允许删除。", "BillTypeParameterFormPlugin_0", "bd-sbd-formplugin", new Object[0]));
                        e.setCancel(true);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit biztypenumber = this.getView().getControl("biztypenumber");
        // The control may not exist on every layout of this form, hence the null check.
        if (biztypenumber != null) {
            biztypenumber.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        if ("biztypenumber".equals(fieldKey)) {
            //条件外过滤
            IModelCache mc = getModelCache(getView().getEntityId());
            DynamicObject entity = mc.getAll();
            DynamicObjectCollection entryList=entity.getDynamicObjectCollection(
                "entryentity");
            int entryRowCount=entryList.size();
            List<Long> ids=new ArrayList<Long>(entryRowCount);
            // Collects the ids chosen in every row, including the row being edited; rows with no
            // business type are skipped.
            for(int i=0;i<entryRowCount;i++){
                DynamicObject entry=entryList.get(i);
                if(entry.getDynamicObject("biztypenumber")!=null){
                    ids.add(entry.getDynamicObject("biztypenumber").getLong("id"));
                }
            }
            // The filter is added to the list's existing filters rather than replacing them, so
            // each business type can appear in only one row.
            QFilter qf1 = new QFilter("id", "not in", ids);
            ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
            List<QFilter> qfs = showParameter.getListFilterParameter().getQFilters();
            qfs.add(qf1);
        }
    }
}
