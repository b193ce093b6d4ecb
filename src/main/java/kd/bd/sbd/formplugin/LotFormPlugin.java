/*
 * Disables the "addline" and "deleteline" controls whenever data loads, so rows can't be added or
 * deleted here.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;

/**
 * 批号表单插件
 *
 *
 */
public class LotFormPlugin extends AbstractBasePlugIn {
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        //禁用新增行&删除行
        this.getView().setEnable(Boolean.FALSE, "addline");
        this.getView().setEnable(Boolean.FALSE, "deleteline");
    }
}
