/*
 * Fills the "entryentity" grid of a line type form with the number and localized name of each
 * business type linked to the record, both when data is bound and after a "save" operation.
 * queryBizType joins the line type entry table to the business type table and its localization
 * table, filtering by the record's primary key and the current language. It returns one two-key
 * map per row, ordered by number. fillEntry clears the grid, inserts those maps as rows in one
 * batch, refreshes the grid and clears the dirty flag, so the loaded rows don't count as user
 * edits.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.business.helper.BizTypeHelper;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.lang.Lang;

/**
 * 线路类型详细信息
 * 
 */
public class LineTypeFormPlugin extends AbstractBasePlugIn {
	
	/**
	 * The statement ends right after "= ", so it is complete only once queryBizType appends, in
	 * this order, the primary key, SQL_2, the quoted locale and SQL_3.
	 */
	private static final String SQL_1 = "SELECT T2.FNUMBER,T3.FNAME FROM T_BD_LINETYPEENTRY T1  INNER JOIN T_BD_BIZTYPE T2 ON T1.FID=T2.FID"
			+ " INNER JOIN T_BD_BIZTYPE_L T3 ON T2.FID=T3.FID"
			+ "  WHERE t1.FLINETYPEID = ";
	private static final String SQL_2 = " AND T3.FLOCALEID= '";
	private static final String SQL_3 = " ORDER BY T2.FNUMBER";

	
	/**
	 * Grid column keys, shared by queryBizType as map keys and by fillEntry as the
	 * TableValueSetter field order, so index 0 must stay the number and index 1 the name.
	 */
	private static final String[] FIELDS = new String[] { "biztypenumber", "biztypename" };

	/**
	 * 初始化
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		//查询业务类型数据
		List<Map<String,String>> datas=queryBizType(this.getModel().getDataEntity().getPkValue());
		// With no linked business types the grid is left as loaded and the dirty flag is not reset
		// here.
		if(datas==null||datas.size()==0) {
			return;
		}
		//填充分录数据
		fillEntry(datas);
		this.getModel().setDataChanged(false);
	}
	
	/**
	 * 保存后填充分录
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		final FormOperate formOperate = (FormOperate)afterDoOperationEventArgs.getSource();
		final String operate = formOperate.getOperateKey();
		// Only the "save" key reloads the rows; any other operation leaves the grid untouched.
		if("save".equals(operate)) {
			List<Map<String,String>> datas=queryBizType(this.getModel().getDataEntity().getPkValue());
			if(datas==null||datas.size()==0) {
				return;
			}
			fillEntry(datas);
		}
	}
	

	private List<Map<String,String>> queryBizType(Object pk) {
		StringBuilder sql=new StringBuilder(SQL_1);
		sql.append(pk);
		sql.append(SQL_2);
		// Example: with no current language the clause becomes " AND T3.FLOCALEID= 'zh_CN' ",
		// because concat adds the closing quote and a space before SQL_3.
		String lang=Lang.get()==null?"zh_CN":String.valueOf(Lang.get());
		lang=lang.concat("' ");
		sql.append(lang);
		sql.append(SQL_3);
		
		List<Map<String,String>> datas=new ArrayList<>();
		Map<String,String> map=null;
		// The DataSet is closed by try-with-resources, and each row gets its own two-entry map, so
		// the list holds separate rows.
		try (DataSet ds=DB.queryDataSet(BizTypeHelper.class.getName(),DBRoute.basedata, sql.toString())) {
			for(Row row:ds) {
				map=new HashMap<>(2);
				map.put(FIELDS[0], row.getString("FNUMBER"));
				map.put(FIELDS[1], row.getString("FNAME"));
				datas.add(map);
			}
		}
		return datas;		
	}
	
	private void fillEntry(List<Map<String,String>> datas) {
		if(datas==null||datas.size()<=0) {
			return;
		}
		// Existing rows are deleted first, so running this after bind and again after save
		// replaces rows instead of doubling them.
		this.getModel().deleteEntryData("entryentity");
		this.getModel().beginInit();
        TableValueSetter vs=new TableValueSetter(FIELDS);
        Object[] value=null;
		for(Map<String,String> map:datas) {
			value=new Object[FIELDS.length];
			value[0]=map.get(FIELDS[0]);
			value[1]=map.get(FIELDS[1]);
			vs.addRow(value);
		}
		
        ((AbstractFormDataModel) this.getModel()).batchCreateNewEntryRow("entryentity", vs);
        this.getModel().endInit();
        this.getView().updateView("entryentity");
        
        // 清除数据修改标记
		this.getModel().setDataChanged(false);
	}
}
