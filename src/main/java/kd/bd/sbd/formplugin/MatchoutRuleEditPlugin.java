/*
 * Edit-form plugin for a rule whose entry rows each name a source entity ("source"), a dotted
 * field path in it ("srccol") with its display name, a sort type, a custom order list and a
 * null-value ordering. On load, stored field names are re-translated. On bind, preset records are
 * locked. Each grid bind enables either customorder or valueouttype per row. Clicking srccol opens
 * a modal field tree of the source entity, and the close callback writes the picked path back.
 * propertyChanged cascades resets and validations, writing inside beginInit/endInit so its own
 * writes do not start another change round.
 */
package kd.bd.sbd.formplugin;

import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bd.sbd.formplugin.translate.FieldFormTranslator;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 出库匹配取值规则单据编辑插件
 * 
 */
public class MatchoutRuleEditPlugin extends AbstractBasePlugIn implements EntryGridBindDataListener {
	private static final Log logger = LogFactory.getLog(MatchoutRuleEditPlugin.class);
	/**
	 * Picker return value that srccolCloseCallBack refuses to write, along with the source entity
	 * key itself.
	 */
	private static String BILLHEAD = "billhead";

	@Override
	public void initialize() {
		super.initialize();
		// Registering as bind listener is what makes entryGridBindData run; a form with no
		// "entryentity" control gets no per-row enabling.
		EntryGrid entryGrid = this.getView().getControl("entryentity");
		// 添加表格数据绑定事件监听器
		if (entryGrid != null) {
			entryGrid.addDataBindListener(this);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 预置数据凭证设置为不可编辑
		setEnable();
	}

	/**
	 * 加载数据后翻译结果依据字段名称
	 */
	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		// Names are refreshed after loading, so a changed field caption in metadata shows up
		// without re-saving the rule.
		translateFields();
	}

	/**
	 * Fills each row's srccolname from its source and srccol through the translator. A translation
	 * failure is only logged, and the finally block clears the dirty flag so loading alone never
	 * marks the record as changed.
	 */
	private void translateFields() {
		IDataModel model = this.getModel();
		try {
			// 字段翻译器
			FieldFormTranslator translator = FieldFormTranslator.create(model);
			//entryEntity 到 entryEntity新的翻译
			translator.entryToEntryTranslate("entryentity", "source", "srccol", "srccolname");
		} catch (Exception ex) {
			logger.error("翻译错误", ex.getMessage());
		} finally {
			model.setDataChanged(false);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		AbstractOperate op = (AbstractOperate) args.getSource();
		// Only the save operation stamps the modifier and modify time; they are written before
		// delegating so they are in the model when the save runs.
		if ("save".equals(op.getOperateKey())) {
			this.getModel().setValue("modifier", RequestContext.get().getCurrUserId());
			this.getModel().setValue("modifytime", new Date());
		}
		super.beforeDoOperation(args);
	}

	/**
	 * 预置数据凭证设置为不可编辑
	 * 
	 */
	private void setEnable() {
		// Preset records get the content panel and the edit, save and delete buttons disabled, and
		// the buttons hidden too; other records only re-enable the content panel, and the buttons
		// keep their form default.
		Boolean isPreset = this.getModel().getDataEntity().getBoolean("ispreset");
		if (isPreset) {
			this.getView().setEnable(false, new String[] { "conentpanel", "bar_delete", "bar_save", "bar_modify",
					"bar_saveandnew" });
			this.getView().setVisible(false,
					new String[] { "bar_delete", "bar_save", "bar_modify", "bar_saveandnew" });
		} else {
			this.getView().setEnable(true, new String[] { "conentpanel" });
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see kd.bos.form.control.events.EntryGridBindDataListener#entryGridBindData(kd.
	 * bos.form.control.events.EntryGridBindDataEvent)
	 */
	@Override
	public void entryGridBindData(EntryGridBindDataEvent e) {
		// Runs for each batch of rows the grid binds. A row whose type is "custom" gets
		// customorder editable and valueouttype locked, any other type the reverse, so on a bound
		// row exactly one of the two is editable.
		List<RowDataEntity> entities = e.getRows();
		IFormView view = this.getView();
		entities.forEach(entry -> {
			int rowIndex = entry.getRowIndex();
			DynamicObject entryObj = entry.getDataEntity();
			String type = entryObj.getString("type");
			// 自定义排序
			if ("custom".equals(type)) {
				view.setEnable(true, rowIndex, new String[] { "customorder" });
				view.setEnable(false, rowIndex, new String[] { "valueouttype" });
			} else {
				view.setEnable(false, rowIndex, new String[] { "customorder" });
				view.setEnable(true, rowIndex, new String[] { "valueouttype" });
			}
		});
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		super.afterAddRow(e);
		IFormView view = this.getView();
		String entryName = e.getEntryProp().getName();
		if ("entryentity".equals(entryName)) {
			// New rows start with customorder locked, the same state entryGridBindData gives any
			// row whose type is not custom.
			RowDataEntity[] rows = e.getRowDataEntities();
			for (RowDataEntity row : rows) {
				int rowIndex = row.getRowIndex();
				view.setEnable(false, rowIndex, new String[] { "customorder" });
			}
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 先进先出字段选择
		this.addClickListeners(new String[] { "srccol" });
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		switch (key) {
		case "srccol":
			clickSrcCol();
			break;
		default:
			break;
		}
	}

	/**
	 * 先进先出字段选择, 选择数据源的字段
	 */
	private void clickSrcCol() {
		// 根据单据数据源，获取相应表的字段树对象, 树菜单去掉已选的字段
		IDataModel model = this.getModel();
		// The current row's source picks the entity. Every row with that same source, the current
		// row included, adds its srccol to the exclusion set, so its field disappears from the
		// tree. Example: rows (A, f1), (A, f2), (B, f3) with the current row on A give {f1, f2}.
		int index = model.getEntryCurrentRowIndex("entryentity");
		String source = (String) model.getValue("source", index);
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
		HashSet<String> configed = new HashSet<>(16);
		for (DynamicObject entry : entryEntity) {
			if (source.equals(entry.getString("source"))) {
				configed.add(entry.getString("srccol"));
			}
		}
		// 选择源数据属性
		MainEntityType sourceType = EntityMetadataCache.getDataEntityType(source);
		// 构造属性树
		PropTreeBuildOption ops = new PropTreeBuildOption();
		// The tree is built with default build options on the source entity's metadata.
		TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(sourceType, ops);
		// 去掉存量数据的字段
		removeTreeNode(srcBillNode, configed);
		// 弹出字段树
		showSelectFieldForm(srcBillNode, "srccol");
	}

	/**
	 * 去掉不能选的字段
	 * 
	 */
	private void removeTreeNode(TreeNode node, Set<String> field) {
		// Walks the children with an explicit iterator so nodes can be removed during the loop. A
		// removed node drops its whole subtree, and only kept nodes that have children are
		// searched further. Node ids are compared with stored srccol values.
		List<TreeNode> children = node.getChildren();
		Iterator<TreeNode> iterator = children.iterator();
		while (iterator.hasNext()) {
			TreeNode child = iterator.next();
			if (field.contains(child.getId())) {
				// 去掉已选字段
				iterator.remove();
			} else if (child.getChildren() != null && !child.getChildren().isEmpty()) {
				removeTreeNode(child, field);
			}
		}
	}

	/**
	 * 展示选择字段界面
	 * 
	 */
	private void showSelectFieldForm(TreeNode srcBillNode, String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_selectfield");
		// The tree goes to the picker as JSON in the "treenodes" parameter, and the control key
		// becomes the callback action id that closedCallBack dispatches on.
		String nodesJson = SerializationUtils.toJsonString(srcBillNode);
		showParameter.getCustomParams().put("treenodes", nodesJson);
		showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		Object returnData = e.getReturnData();
		// Closing the picker without a return value changes nothing.
		if (returnData == null) {
			return;
		}
		String actionId = e.getActionId();
		switch (actionId) {
		case "srccol":
			srccolCloseCallBack(actionId, (String) returnData);
			break;
		default:
			break;
		}
	}

	/**
	 * 回传出库依据字段
	 * 
	 */
	private void srccolCloseCallBack(String colFlag, String returnCol) {
		// The pick is written to the row that is current when the picker closes, so moving the
		// focus meanwhile would redirect it.
		if (StringUtils.isBlank(returnCol)) {
			return;
		}
		// 回填字段
		IDataModel model = this.getModel();
		int index = model.getEntryCurrentRowIndex("entryentity");
		String source = (String) model.getValue("source", index);
		// A return equal to the source entity key or to BILLHEAD is ignored, so only a field path
		// gets written.
		if(returnCol.equals(source) || returnCol.equals(BILLHEAD)) {
			return;
		}
		MainEntityType sourceType = EntityMetadataCache.getDataEntityType(source);
		// 控制模型不回调
		model.beginInit();
		model.setValue("srccol", returnCol, index);
		model.setValue("srccolname", getColName(sourceType, returnCol), index);
		model.setValue("type", "asc", index);
		model.setValue("customorder", null, index);
		model.setValue("valueouttype", "A", index);
		model.endInit();
		// Refreshes only this grid row so the values written during init show on screen.
		this.getView().updateView("entryentity", index);
	}

	/**
	 * 根据实体和字段名获取字段显示名
	 * 
	 * @param entity
	 * @param col
	 * @return
	 */
	private String getColName(MainEntityType entity, String col) {
		if (StringUtils.isBlank(col)) {
			return null;
		}
		// Resolves the dot path segment by segment. The first segment's display name starts the
		// result, and each further segment adds ".name" while the current property is basedata. A
		// flex property keeps the same property for every later segment, mapping "id" to the
		// localized id label and others to the raw segment. Plain basedata looks the segment up in
		// the referenced entity and uses its display name, the id label, or "" if it has none and
		// is not "id". Example: "material.number" gives "<material caption>.<number caption>"; a
		// non-basedata first segment stops after its own caption.
		String[] proCols = col.split("\\.");
		IDataEntityProperty pro = entity.findProperty(proCols[0]);
		StringBuilder name = new StringBuilder(pro.getDisplayName().getLocaleValue());
		if (proCols.length > 1) {
			BasedataProp basePro = null;
			for (int i = 1; i < proCols.length; i++) {
				if (!(pro instanceof BasedataProp)) {
					break;
				}
				String subName = null;
				String propSubContent = proCols[i];
				if (pro instanceof FlexProp) {
					if ("id".equals(propSubContent)) {
						subName = ResManager.loadKDString("内码", "MatchoutRuleEditPlugin_0", "bd-sbd-formplugin");
					} else {
						subName = propSubContent;
					}
				} else {
					basePro = (BasedataProp) pro;
					MainEntityType type = MetadataServiceHelper.getDataEntityType(basePro.getBaseEntityId());
					pro = type.findProperty(propSubContent);
					if (pro.getDisplayName() == null) {
						if ("id".equals(pro.getName())) {
							subName = ResManager.loadKDString("内码", "MatchoutRuleEditPlugin_0", "bd-sbd-formplugin");
						} else {
							subName = "";
						}
					} else {
						subName = pro.getDisplayName().getLocaleValue();
					}
				}
				name.append('.').append(subName);
			}
		}
		return name.toString();
	}

	/**
	 * 监听字段值变化，
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Dispatches by the changed property's name; the handlers write their cascading changes
		// inside beginInit/endInit so those writes do not come back here.
		super.propertyChanged(e);
		// 获取字段改变的List<ChangeData>
		ChangeData[] changeSet = e.getChangeSet();
		IDataModel model = this.getModel();
		String key = e.getProperty().getName();
		switch (key) {
		case "source":
			changeSource(model, changeSet);
			break;
		case "srccol":
			changeSrccol(model, changeSet);
			break;
		case "type":
			changeType(model, changeSet);
			break;
		case "customorder":
			changeCustomOrder(model, changeSet);
			break;
		case "valueouttype":
			changeValueOutType(model, changeSet);
			break;
		default:
			break;
		}

	}

	/**
	 * 单据数据来源字段值改变时，清空结果依据字段
	 * 
	 * @param model
	 * @param changeSet
	 */
	private void changeSource(IDataModel model, ChangeData[] changeSet) {
		// A new source invalidates the chosen field, so each changed row goes back to defaults: no
		// field or name, ascending type, no custom order, null ordering "A"; then the whole grid
		// is refreshed.
		model.beginInit();
		for (ChangeData changeData : changeSet) {
			int index = changeData.getRowIndex();
			model.setValue("srccol", null, index);
			model.setValue("srccolname", null, index);
			model.setValue("type", "asc", index);
			model.setValue("customorder", null, index);
			model.setValue("valueouttype", "A", index);
		}
		model.endInit();
		this.getView().updateView("entryentity");
	}

	/**
	 * 结果依据字段值改变时，清空类型和空值排序方式为初始值
	 * 
	 * @param model
	 * @param changeSet
	 */
	private void changeSrccol(IDataModel model, ChangeData[] changeSet) {
		// Reached only for edits made outside the picker, whose callback writes in init mode. The
		// name is cleared rather than recomputed, and the sort settings return to their defaults.
		model.beginInit();
		for (ChangeData changeData : changeSet) {
			int index = changeData.getRowIndex();
			model.setValue("srccolname", null, index);
			model.setValue("type", "asc", index);
			model.setValue("customorder", null, index);
			model.setValue("valueouttype", "A", index);
		}
		model.endInit();
		this.getView().updateView("entryentity");
	}

	/**
	 * 类型改变时，自定义排序设置为空
	 * 
	 * @param model
	 * @param changeSet
	 */
	private void changeType(IDataModel model, ChangeData[] changeSet) {
		model.beginInit();
		for (ChangeData changeData : changeSet) {
			int index = changeData.getRowIndex();
			// Switching to "custom" is allowed only when the row's field resolves to String:
			// otherwise the old type is restored, which in init mode starts no new change round,
			// and an error is shown. When allowed, or when no field is set yet, null ordering goes
			// back to "A". Any other type clears the custom order list.
			String type = (String) changeData.getNewValue();
			if ("custom".equals(type)) {
				// 节点允许：字符串类型字段；如果非字符串类型字段，提示：当前仅支持字符串类型
				String oldValue = (String) changeData.getOldValue();
				String source = (String) model.getValue("source", index);
				String srccol = (String) model.getValue("srccol", index);
				if(!srccol.isEmpty()){
					Class<?> propType = getFieldPropType(source, srccol);
					if(String.class != propType) {
						model.setValue("type", oldValue, index);
						this.getView().showErrorNotification(ResManager.loadKDString("当前仅支持字符串类型的字段设置为自定义排序。", "MatchoutRuleEditPlugin_1", "bd-sbd-formplugin"));
					}else {
						//空值排序置灰
						model.setValue("valueouttype", "A", index);
					}
				}else {
					//空值排序置灰
					model.setValue("valueouttype", "A", index);
				}
			} else {
				model.setValue("customorder", null, index);
			}
		}
		model.endInit();
		this.getView().updateView("entryentity");
	}
	
	/**
	 * 空值排序方式变化时做效验
	 * 
	 * @param model
	 * @param changeSet
	 */
	private void changeValueOutType(IDataModel model, ChangeData[] changeSet) {
		model.beginInit();
		for (ChangeData changeData : changeSet) {
			int index = changeData.getRowIndex();
			// Any null ordering other than "A" needs a Date field; for other types the old value
			// is restored and an error is shown. An empty srccol skips the check, so the value is
			// kept.
			String valueOutType = (String) changeData.getNewValue();
			if(!"A".equals(valueOutType)) {
				String source = (String) model.getValue("source", index);
				String srccol = (String) model.getValue("srccol", index);
				if(!srccol.isEmpty()){
					//获取结果字段的类型
					Class<?> propType = getFieldPropType(source, srccol);
					//仅日期类型字段可设置空值优先或延后
					if(Date.class != propType) {
						String oldValue = (String) changeData.getOldValue();
						model.setValue("valueouttype", oldValue, index);
						this.getView().showErrorNotification(ResManager.loadKDString("当前仅支持日期类型的字段设置为空值优先或延后出库。", "MatchoutRuleEditPlugin_2", "bd-sbd-formplugin"));
					}
				}
			}
		}
		model.endInit();
		this.getView().updateView("entryentity");
	}

	/**
	 * 监听自定义排序字段内容改变，清洗各项中的全角空格和首尾空白并去掉空项
	 * @param model
	 * @param changeSet
	 */
	private void changeCustomOrder(IDataModel model, ChangeData[] changeSet) {
		model.beginInit();
		for (ChangeData changeData : changeSet) {
			int index = changeData.getRowIndex();
			String customorder = (String) changeData.getNewValue();
			StringBuilder newCustomOrder = new StringBuilder();
			int i = 0;
			for (String customorderItem : customorder.split(",")) {
				if(customorderItem!=null) {
					String customorderItemNew = customorderItem.replaceAll("　", " ").trim();
					if(!customorderItemNew.isEmpty()) {
						if(i>0) {
							newCustomOrder.append(',');
						}
						newCustomOrder.append(customorderItemNew);
						i++;
					}
				}
			}
			model.setValue("customorder", newCustomOrder.toString(), index);
		}
		model.endInit();
		this.getView().updateView("entryentity");
	}
	
	
	/**
	 * Follows the same path rules as getColName. A non-basedata property reached before the path
	 * ends returns its own type. An "id" segment after basedata returns Long, and a flex property
	 * returns String. Otherwise it descends into the referenced entity and returns the last
	 * property's type. Example: "material.id" gives Long.
	 */
	private Class<?> getFieldPropType(String source, String srccol){
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(source);
		String[] keys = srccol.split("\\.");
		//获取列的字段属性判断字段类型
		IDataEntityProperty pro = mainType.findProperty(keys[0]);
		if (keys.length > 1) {
			for (int i = 1; i < keys.length; i++) {
				if(!(pro instanceof BasedataProp)) {
					return pro.getPropertyType();
				}
				String propSubContent = keys[i];
				if("id".equals(propSubContent)) {
					return Long.class;
				}
				if(pro instanceof FlexProp) {
					return String.class;
				}
				MainEntityType type = MetadataServiceHelper.getDataEntityType(((BasedataProp) pro).getBaseEntityId());
				pro = type.findProperty(propSubContent);
			}
			return pro.getPropertyType();
		}else {
			return pro.getPropertyType();
		}
	}

}
