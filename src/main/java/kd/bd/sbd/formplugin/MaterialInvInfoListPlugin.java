/*
 * List plugin for material inventory info that limits a user to the inventory organizations they
 * are permitted on. preOpenForm refuses to open the list for a user without global permission who
 * has no enabled permitted inventory organization. filterContainerInit turns the creating
 * organization name filter into an enum of organizations and defaults it to the first one.
 * beforeDoOperation stores the first enabled organization in the page cache for new and copy.
 * getAuthorizedOrg is shared by all three and keeps only enabled inventory organizations from the
 * permitted set. The open and filter steps check one permission item, while new and copy check a
 * different one.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.business.helper.OrgHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;

/**
 * 物料库存信息列表插件
 */
@Deprecated  	
public class MaterialInvInfoListPlugin extends AbstractListPlugin {
	
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// The current user id is parsed to a long and checked against the permission item for app
		// sbd and entity bd_materialinventoryinfo.
		HasPermOrgResult hasAllorgPerm = OrgHelper.ishasAllOrgPerm(Long.parseLong(RequestContext.get().getUserId()),"sbd","bd_materialinventoryinfo","47150e89000000ac");
		if (!hasAllorgPerm.hasAllOrgPerm()) {
			// 当前用户无全局权限时, 获取有分配权限的创建者组织列表
			DynamicObjectCollection orgIdList = getAuthorizedOrg(hasAllorgPerm);
			// Opening is cancelled with a message when no enabled inventory organization is
			// permitted; users with global permission always pass.
			if (null == orgIdList || orgIdList.size() == 0) {
				e.setCancel(true);
				e.setCancelMessage(ResManager.loadKDString("当前用户没有可使用的库存组织，请联系系统管理员进行授权。", "MaterialInvInfoListPlugin_0", "bd-sbd-formplugin", new Object[0]));
			}
		}
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);

		List<FilterColumn> columns = args.getFilterContainerInitEvent().getCommonFilterColumns();
		for (FilterColumn filterColumn : columns) {
			// Only the creating organization name column is replaced with an enum of
			// organizations.
			if ("createorg.name".equals(filterColumn.getFieldName())) {

				List<ComboItem> combos  = new ArrayList<>();

				HasPermOrgResult hasAllorgPerm = OrgHelper.ishasAllOrgPerm(Long.parseLong(RequestContext.get().getUserId()),"sbd","bd_materialinventoryinfo","47150e89000000ac");

				if (!hasAllorgPerm.hasAllOrgPerm()) {
					// 当前用户无全局权限时, 获取有分配权限的创建者组织列表
					DynamicObjectCollection orgIdList = getAuthorizedOrg(hasAllorgPerm);
					for (DynamicObject dynamicObject : orgIdList) {
						boolean enable = dynamicObject.getBoolean("enable");
						if (enable) {
							ComboItem comboItem = new ComboItem();
							comboItem.setCaption(new LocaleString(dynamicObject.getString("name")));
							comboItem.setValue(String.valueOf(dynamicObject.get("id")));
							combos.add(comboItem);

						}
					}
					CommonFilterColumn orgColumn = (CommonFilterColumn) filterColumn;
					orgColumn.setComboItems(combos);
					orgColumn.setType("enum");
					// 控制默认值为权限范围的第一个
					String orgId = String.valueOf(orgIdList.get(0).get("id"));
					filterColumn.setDefaultValue(orgId);
					continue;
				}else{
					CommonFilterColumn orgColumn = (CommonFilterColumn) filterColumn;

					// With global permission, the choices are every organization flagged as an
					// inventory organization, and unlike the new and copy path, disabled ones are
					// not filtered out.
					QFilter qFilter = new QFilter(OrgViewTypeEnum.IS_INVENTORY.getFieldKey(), "=",
							1);

					Map<Object, DynamicObject> orgs = BusinessDataServiceHelper.loadFromCache("bos_org",
							new QFilter[] { qFilter });

					boolean firstFlag = false;
					for (Map.Entry<Object, DynamicObject> field : orgs.entrySet()) {
						String orgid = String.valueOf(field.getKey());
						String name = String.valueOf(field.getValue().getString("name"));

						combos.add(new ComboItem(new LocaleString(name), orgid));
						// firstFlag makes only the first entry of the map's iteration order the
						// default value.
						if(!firstFlag) {
							String orgId = String.valueOf(orgid);
							filterColumn.setDefaultValue(orgId);
							firstFlag =true;
						}

					}
					orgColumn.setComboItems(combos);
					orgColumn.setType("enum");
				}
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate op = (FormOperate) args.getSource();
		// The operation key is matched case-insensitively, so "New" and "COPY" also trigger the
		// organization choice.
		if ("new".equalsIgnoreCase(op.getOperateKey()) || "copy".equalsIgnoreCase(op.getOperateKey())) {
			HasPermOrgResult hasAllorgPerm = OrgHelper.ishasAllOrgPerm(Long.parseLong(RequestContext.get().getUserId()),"sbd","bd_materialinventoryinfo","47156aff000000ac");

			if (!hasAllorgPerm.hasAllOrgPerm()) {
				// 当前用户无全局权限时, 获取有分配权限的创建者组织列表
				DynamicObjectCollection orgIdList = getAuthorizedOrg(hasAllorgPerm);
				for (DynamicObject dynamicObject : orgIdList) {
					boolean enable = dynamicObject.getBoolean("enable");
					if (enable) {
						// Only the first enabled permitted organization is cached; if there is
						// none, the page cache is left unchanged.
						this.getPageCache().put("createOrg", dynamicObject.getPkValue().toString());
						break;
					}
				}
			}else{
				QFilter qFilter = new QFilter(OrgViewTypeEnum.IS_INVENTORY.getFieldKey(), "=",
						1);

				Map<Object, DynamicObject> orgs = BusinessDataServiceHelper.loadFromCache("bos_org",
						new QFilter[] { qFilter });

				for (Map.Entry<Object, DynamicObject> field : orgs.entrySet()) {
					DynamicObject value = field.getValue();
					boolean enable = value.getBoolean("enable");
					// Disabled inventory organizations are skipped, so the cached createOrg is the
					// first enabled one in map order.
					if (!enable) {
						continue;
					}
					String orgid = String.valueOf(field.getKey());
					this.getPageCache().put("createOrg", orgid);
					break;

				}
			}
		}
	}

	/**
	 * Loads the permitted organizations from cache and keeps those with both enable and
	 * fisinventory true, in the map's value order; the result can be empty.
	 */
	private DynamicObjectCollection getAuthorizedOrg(HasPermOrgResult orgPermResult) {
		// 查询有权限且已启用的库存组织
		DynamicObjectType orgType = EntityMetadataCache.getDataEntityType("bos_org");
		Map<Object, DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache(orgPermResult.getHasPermOrgs().toArray(), orgType);
		DynamicObjectCollection orgColl = new DynamicObjectCollection(orgType, null);
		for (DynamicObject org : orgMap.values()) {
			if (org.getBoolean("enable") && org.getBoolean("fisinventory")) {
				orgColl.add(org);
			}
		}
		return orgColl;
	}
}
