/*
 * Base class that turns raw values in entry or sub-entry rows of a form model into readable names
 * and writes them into a display field. The public methods differ in how they find the bill entity
 * for each row: from a reference field, from a string field, or from a value passed in. Each then
 * looks up that entity's MainEntityType in EntityMetadataCache and calls bindEntryColNames or
 * bindSubColNames per row. Those read the raw value, pass it through the subclass's translate via
 * doTranslate, which caps the length at translateSize, and set the result on the display key.
 */
package kd.bd.sbd.formplugin.translate;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 将form中的 字段key 或 值选项 翻译成 字段名称 或 值选项名称
 * 便于提示用户和开发人员定位错误
 */
public abstract class AbstractFormTranslator {
	protected final IDataModel model;
	/**
	 * Language name passed unchanged to every translate call.
	 */
	protected final String langName;

	protected AbstractFormTranslator(IDataModel model, String langName) {
		this.model = model;
		this.langName = langName;
	}

	/**
	 * 给定一个动态对象，读取其单据标识字段的编码。
	 */
	protected String getBillEntity(DynamicObject srcObj) {
		// Reads the number of the srcbillobj reference, which is then used as the entity key for
		// the metadata lookup.
		return srcObj.getString("srcbillobj.number");
	}
	/**
	 * 本方法用于处理在form中有Entry（分录），分录中某个字段的值指向另外一个字段，并需要将值翻译成字段显示名写入display字段中的场景。
	 *
	 * @param entryKey
	 *            表单中Entry的标识
	 * @param billEntityKey
	 *            单据标识字段的key，单据标识字段用来插值（联动）字段key得到可能的字段集合
	 * @param fieldkey
	 *            被翻译的字段标识
	 * @param displayKey
	 *            翻译字段显示名的字段标识。
	 */
	public void entryToEntryTranslate(String entryKey, String billEntityKey, String fieldkey, String displayKey) {
		int count = model.getEntryRowCount(entryKey);
		for (int i = 0; i < count; i++) {
			Object src = model.getValue(billEntityKey, i);
			// A null value, or one that is neither a DynamicObject nor a String, leaves billEntity
			// empty.
			String billEntity = "";
			if (src != null) {
				if (src instanceof DynamicObject) {
					billEntity = getBillEntity((DynamicObject) src);
				} else if (src instanceof String) {
					billEntity = (String) src;
				}
			}
			// Rows with no bill entity are skipped, so their display field is not touched.
			if (StringUtils.isNotEmpty(billEntity)) {
				MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(billEntity);
				bindEntryColNames(i, billEntityType, fieldkey, displayKey);
			}
		}
	}

	/**
	 * 本方法用于处理在form中有Entry（分录），SubEntry（子分录数据），SubEntry中某个字段的值指向Entry中的字段值，并需要将值翻译成字段显示名写入display字段中的场景
	 *
	 * @param billEntity
	 *            SubEntry中的字段指向的单据标识的确切值
	 * @param entryKey
	 *            表单中Entry的标识
	 * @param subEntryKey
	 *            表单中SubEntry的标识
	 * @param fieldkey
	 *            被翻译的字段标识
	 * @param displayKey
	 *            翻译字段显示名的字段标识。
	 */
	public void headToSubEntryTranslate(String billEntity, String entryKey, String subEntryKey, String fieldkey, String displayKey) {
		// An empty bill entity returns before any row is visited.
		if (StringUtils.isEmpty(billEntity)) {
			return;
		}
		int count = model.getEntryRowCount(entryKey);
		for (int i = 0; i < count; i++) {
			subEntryFieldTranslate(entryKey, subEntryKey, i, billEntity, fieldkey, displayKey);
		}
	}

	/**
	 * 本方法用于处理在form中有Entry（分录），SubEntry（子分录数据），SubEntry中某个字段的值指向Entry中的字段值，并需要将值翻译成字段显示名写入display字段中的场景。
	 * @param entryKey	表单中Entry的标识
	 * @param billEntityKey	单据标识字段的key，单据标识字段用来插值（联动）字段key得到可能的字段集合
	 * @param subEntryKey	表单中SubEntry的标识
	 * @param fieldkey 被翻译的字段标识
	 * @param displayKey 翻译字段显示名的字段标识。
	 */
	public void entryToSubEntryTranslate(String entryKey, String billEntityKey, String subEntryKey, String fieldkey, String displayKey) {
		int count = model.getEntryRowCount(entryKey);
		for (int i = 0; i < count; i++) {
			// Unlike entryToEntryTranslate, the value is cast straight to DynamicObject, so a
			// String in this field fails the cast; null rows are skipped.
			DynamicObject srcObj = (DynamicObject) model.getValue(billEntityKey, i);
			if (srcObj != null) {
				subEntryFieldTranslate(entryKey, subEntryKey, i, getBillEntity(srcObj), fieldkey, displayKey);
			}
		}
	}

	/**
	 * 本方法用于处理在form中有Entry（分录），Entry中某个字段的值指向另外一个字段，并需要将值翻译成字段显示名写入display字段中的场景。
	 *
	 * @param entryKey
	 *            表单中Entry的标识
	 * @param billEntity
	 *            单据标识
	 * @param key
	 *            被翻译的字段标识
	 * @param displayKey
	 *            翻译字段显示名的字段标识。
	 */
	public void entryFieldTranslate(String entryKey, String billEntity, String key, String displayKey) {
		// The metadata is looked up once and shared by every row of the entry.
		MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(billEntity);
		int count = model.getEntryRowCount(entryKey);
		for (int i = 0; i < count; i++) {
			bindEntryColNames(i, billEntityType, key, displayKey);
		}
	}

	/**
	 * 本方法用于处理在form中有Entry（分录），SubEntry（子分录数据），SubEntry中某个字段的值指向另外一个字段，并需要将值翻译成字段显示名写入display字段中的场景。
	 *
	 * @param entryKey
	 *            表单中Entry的标识
	 * @param subEntryKey
	 *            表单中SubEntry的标识
	 * @param entryIndex
	 *            Entry的行号
	 * @param billEntity
	 *            单据标识字段
	 * @param key
	 *            被翻译的字段标识
	 * @param displayKey
	 *            翻译字段显示名的字段标识。
	 */
	public void subEntryFieldTranslate(String entryKey, String subEntryKey, int entryIndex, String billEntity, String key, String displayKey) {
		MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(billEntity);
		// Counts the sub-entry rows under the single entry row at entryIndex.
		int count = model.getEntryEntity(entryKey).get(entryIndex).getDynamicObjectCollection(subEntryKey).size();
		for (int i = 0; i < count; i++) {
			bindSubColNames(i, entryIndex, billEntityType, key, displayKey);
		}
	}

	/**
	 * 根据属性生成分录行的翻译
	 */
	private void bindEntryColNames(int index, MainEntityType billEntityType, String key, String displayKey) {
		// A missing value becomes null rather than "null", so the isBlank check skips it.
		String sourceValue = Objects.toString(model.getValue(key, index), null);
		if (billEntityType != null && !StringUtils.isBlank(sourceValue)) {
			String sourceColName = doTranslate(langName, billEntityType, sourceValue);
			// A blank translation leaves the display field as it was, unlike bindSubColNames,
			// which sets whatever doTranslate returns.
			if (!StringUtils.isBlank(sourceColName)) {
				model.setValue(displayKey, sourceColName, index);
			}
		}
	}

	/**
	 * 根据属性生成翻译
	 */
	private void bindSubColNames(int index, int entryIndex, MainEntityType billEntityType, String key, String displayKey) {
		// Reads row index of the sub-entry that sits under entry row entryIndex.
		String sourceValue = Objects.toString(model.getValue(key, index, entryIndex), null);
		if (billEntityType != null && !StringUtils.isBlank(sourceValue)) {
			String sourceColName = doTranslate(langName, billEntityType, sourceValue);
			model.setValue(displayKey, sourceColName, index, entryIndex);
		}
	}

	private String doTranslate(String langName, MainEntityType dt, String sourceValue) {
		String translate = translate(langName, dt, sourceValue);
		int translateSize = translateSize();
		// A result of translateSize characters or more is cut to translateSize - 4 characters plus
		// "..."; with the default 1024, a 1030-character name becomes 1020 + 3 = 1023 characters.
		if (translate != null && translate.length() >= translateSize) {
			translate = translate.substring(0, translateSize - 4) + "...";
		}
		return translate;
	}

	/**
	 * Default length cap used by doTranslate; subclasses may override it.
	 */
	protected int translateSize() {
		return 1024;
	};

	/**
	 * Subclasses map a raw value to a display text for the given entity type and language.
	 */
	protected abstract String translate(String langName, MainEntityType dt, String sourceValue);

}
