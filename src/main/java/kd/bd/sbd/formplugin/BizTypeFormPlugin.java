/*
 * Maintains the business type form. Preset records have their key fields locked after load, and
 * pagepanel stays hidden until the record has a modifier, which marks it as saved. After binding,
 * the bill type entry is filled by BizTypeHelper. The line type entry is added to and removed from
 * through its toolbar, and its lookup excludes line types already used in other rows. isdefault
 * exclusivity is delegated to SbdDataHelper.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bd.sbd.business.helper.BizTypeHelper;
import kd.bd.sbd.business.helper.SbdDataHelper;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 业务类型表单插件
 */
public class BizTypeFormPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener{
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        //预置业务类型时设置字段不可编辑
        Boolean ispreset=(Boolean)this.getModel().getValue("ispreset");
        // Seven fields, including ispreset itself, are locked so a preset business type keeps its
        // identity and category flags.
        if(ispreset){
            this.getView().setEnable(Boolean.FALSE, "number");
            this.getView().setEnable(Boolean.FALSE, "bizcategory");
            this.getView().setEnable(Boolean.FALSE, "description");
            this.getView().setEnable(Boolean.FALSE, "ispreset");
            this.getView().setEnable(Boolean.FALSE, "ispurchase");
            this.getView().setEnable(Boolean.FALSE, "issale");
            this.getView().setEnable(Boolean.FALSE, "isinventory");
        }
    }
    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        //当修改人不存在,说明是新添加的页面
        Object modifier=this.getModel().getValue("modifier");
        // A null modifier is taken to mean a record not yet saved, so pagepanel is hidden until
        // then.
        if(modifier==null){
            this.getView().setVisible(Boolean.FALSE,"pagepanel");
        }
        // Runs after every bind, so the bill type entry is refilled whenever data is rebound.
        BizTypeHelper.fillInBillTypeEntry(this.getView(), this.getModel());

    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        Object modifier=this.getModel().getValue("modifier");
        // Any operation that leaves a modifier set, such as saving a new record, reveals pagepanel
        // again.
        if(modifier!=null){
            this.getView().setVisible(Boolean.TRUE,"pagepanel");
        }
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //对行类型添加监听
        BasedataEdit lineTypeId = this.getControl("linetypeid");
        lineTypeId.addBeforeF7SelectListener(this);
        //对行类型分录新增删除添加监听
        Toolbar toolbar = this.getControl("linetypetoolbar");
        toolbar.addItemClickListener(this);
    }
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // 行类型不能重复值过滤
        String fieldKey = event.getProperty().getName();
        if ("linetypeid".equals(fieldKey)) {
            // 构建过滤条件
            DynamicObjectCollection lineTypeEntry = this.getModel().getEntryEntity("linetypeentry");
            int curRowIdx = this.getModel().getEntryCurrentRowIndex("linetypeentry");
            Set<Object> lineTypeIdSet = new HashSet<Object>(lineTypeEntry.size());
            int len = lineTypeEntry.size();
            for (int i = 0; i < len; i ++) {
                // The row being edited is skipped so its own current line type stays selectable.
                if (i == curRowIdx) {
                    continue;
                }
                DynamicObject lineType = lineTypeEntry.get(i).getDynamicObject("linetypeid");
                // Empty rows add 0L, which excludes no real line type; for rows A, empty and the
                // current row B the set is {A, 0}, so B is still offered.
                Object lineTypeId = lineType == null ? 0L : lineType.getPkValue();
                lineTypeIdSet.add(lineTypeId);
            }
            // 设置行类型过滤值
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            // setFilter replaces any list filter set earlier rather than adding to it.
            listShowParameter.getListFilterParameter().setFilter(new QFilter("id", "not in", lineTypeIdSet));
        }
    }
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if("newlinetypeentry".equals(evt.getItemKey())){
            // Row add and delete go through the helper instead of the default entry operations.
            BizTypeHelper.createLineTypeEntry(this.getView(), this.getModel());
        }else if("dellinetypeentry".equals(evt.getItemKey())){
            BizTypeHelper.delLineTypeEntry(this.getView(), this.getModel());
        }
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e){
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first change row is passed on, as the row whose isdefault was edited.
        DynamicObject currentDyn = e.getChangeSet()[0].getDataEntity();
        if("isdefault".equals(propName)){
            //字段是否默认值是否为true,是将对应加载分录为true,其余分录为false
            SbdDataHelper.changeDefaultValue(this.getModel(), this.getView(), currentDyn, propName);
        }
    }
}
