/*
 * Translates a dotted field key such as entry.field into the fields' display names, joined by dots
 * in the request's language. Each segment is looked up on the bill's entity type. A segment not
 * found there is resolved through the preceding basedata field, or gets a special label for seq. A
 * segment named id gets a localized label, prefixed by the header label when it comes first.
 */
package kd.bd.sbd.formplugin.translate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;

/**
 * 提供 字段key 翻译成 字段名称的类
 */
public class FieldFormTranslator extends AbstractFormTranslator {

    public static FieldFormTranslator create(IDataModel model) {
        // The language is taken from the current request context.
        return new FieldFormTranslator(model, RequestContext.get().getLang().name());
    }

    protected FieldFormTranslator(IDataModel model, String langName) {
        super(model, langName);
    }

    /**
     * 处理逻辑：
     * 按'.'分解字段key，逐段在单据中查找字段并翻译成显示名；
     * 单据中找不到的段，若上一段是基础资料字段，则到该基础资料中查找。
     */
    @Override
    protected String translate(String langName, MainEntityType dt, String sourceValue) {
        // The dot is escaped because split takes a regular expression.
        String[] splitKey = sourceValue.split("\\.");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < splitKey.length; i++) {
            String curSplitKey = splitKey[i];
            String name = curSplitKey;
            // A dot goes before every segment but the first; the builder may already hold the
            // header label from an id segment.
            if (builder.length() != 0) {
                builder.append(".");
            }
            IDataEntityProperty property = dt.findProperty(curSplitKey);
            // A segment missing from the bill, after the first, is looked up in the entity that
            // the previous segment's basedata field refers to.
            if (property == null && i > 0) {
                // splitKey 的结构是 x.y 的格式，可能是单据头下的字段名，或者是分录下的字段名，或者是字段名
                IDataEntityProperty preProperty = dt.findProperty(splitKey[i - 1]);
                if (preProperty instanceof BasedataProp) {
                    BasedataProp prop = (BasedataProp) preProperty;
                    // 寻找上一段属性链接到的实体元信息。
                    MainEntityType baseDt = EntityMetadataCache.getDataEntityType(prop.getBaseEntityId());
                    // 从基础实体元信息中找到curSplitKey所说的字段
                    IDataEntityProperty baseProperty = baseDt.findProperty(curSplitKey);
                    name = baseProperty.getDisplayName().get(langName);
                } else if ("seq".equals(name)) {
                    name = ResManager.loadKDString(".序号", "FieldFormTranslator_1", "bd-sbd-formplugin");
                    // The label resource starts with a dot, which is stripped because the
                    // separator was already appended.
                    name = name.replace(".", "");
                }
            } else if (property != null) {
                // 这里说明curSplitKey与其中一个字段相同。
                // 增加单据内码的翻译
                if ("id".equals(property.getName())) {
                    name = ResManager.loadKDString(".内码", "FieldFormTranslator_2", "bd-sbd-formplugin");
                    // For a leading id, the header label is appended first and the resource keeps
                    // its dot, giving the header label, a dot, then the id label.
                    if (builder.length() == 0) {
                        // 就是“单据头.内码”
                        builder.append(ResManager.loadKDString("单据头", "FieldFormTranslator_0", "bd-sbd-formplugin"));
                    } else {
                        // 多层下，只写“.内码”就好了，这样就不会有“分录.分录.内码”的情况
                        name = name.replace(".", "");
                    }

                } else {
                    name = property.getDisplayName().get(langName);
                    // An empty display name returns the whole source value unchanged in zh_CN;
                    // other languages use the property's own name.
                    if (StringUtils.isEmpty(name)) {
                        // 显示名为空时，中文环境直接返回原值，其它语言使用字段标识
                        if ("zh_CN".equals(langName)) {
                            return sourceValue;
                        }
                        name = property.getName();
                    }
                }
            }
            builder.append(name);
        }
        return builder.toString();
    }

    @Override
    protected int translateSize() {
        // Caps field names at 100 characters; a 120-character result is cut to 96 characters plus
        // "...".
        return 100;
    }
}
