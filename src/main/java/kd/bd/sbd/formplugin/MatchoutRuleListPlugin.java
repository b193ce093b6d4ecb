/*
 * List plugin that swaps in a data provider which, for each page the list fetches, replaces
 * entryentity.srccolname in every row with a translated name looked up from entryentity.source and
 * entryentity.srccol.
 */
package kd.bd.sbd.formplugin;

import java.util.Map;

import kd.bd.sbd.utils.MultiLangUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.util.StringUtils;

public class MatchoutRuleListPlugin extends AbstractListPlugin {
	private static final Log logger = LogFactory.getLog(MatchoutRuleListPlugin.class);
	
	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		args.setListDataProvider(new ListDataProvider() {
			@Override
			public DynamicObjectCollection getData(int start, int limit) {
				DynamicObjectCollection data = super.getData(start, limit);
				for (DynamicObject item : data) {
					// 检查明细表是否有翻译需要的字段
					DataEntityPropertyCollection properties = item.getDataEntityType().getProperties();
					// Only rows whose type exposes all three entry fields, and whose stored name
					// is not empty, are translated. A failure is logged per row, so the rest of
					// the page is still returned.
					boolean haveField =  properties.containsKey("entryentity.srccolname") 
							&& properties.containsKey("entryentity.source")
							&& properties.containsKey("entryentity.srccol");
					if(haveField&&StringUtils.isNotEmpty(item.getString("entryentity.srccolname"))) {
						try {
							transField(item, item.getString("entryentity.source"));
						}catch(Exception ex) {
							logger.error("翻译错误", ex);
						}
					}
				}
				return data;
			}
		});
	}
	
	/**
	 * 翻译字段名
	 * 
	 * @param row
	 * @param entity
	 */
	private void transField(DynamicObject row, String entity) {
		String value = row.getString("entryentity.srccol");
	
		// Only the first value of the returned map is used; an empty map leaves the stored name
		// unchanged.
		Map<String, String> transResult = MultiLangUtils.getEntityKey(entity, new String[] { value });

		if (transResult.isEmpty()) {
			return;
		}
	
		row.set("entryentity.srccolname", transResult.values().iterator().next());
	}
}
