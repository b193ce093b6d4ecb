// Stand-in for the host platform's class of the same name: the model cache of a page, by page id.
// The stand-in keeps pages in process, so the cache is the open page's own data: getAll gives it
// (its referenced records filled again by the provider), storeAll makes a data entity the page's.
package kd.bos.entity.cache;

import host.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.mvc.form.FormView;

public class RedisModelCache implements IModelCache {
    private final IRefrencedataProvider provider;
    private final MainEntityType type;
    private final String pageId;

    public RedisModelCache(IRefrencedataProvider provider, MainEntityType type, String pageId) {
        this.provider = provider;
        this.type = type;
        this.pageId = pageId;
    }

    private FormView page() {
        FormView page = Forms.byPage(pageId);
        if (page == null) {
            throw new IllegalStateException("no open page " + pageId);
        }
        return page;
    }

    @Override
    public DynamicObject getAll() {
        DynamicObject data = page().getModel().getDataEntity();
        provider.fillReferenceData(new Object[] {data}, type);
        return data;
    }

    @Override
    public void storeAll(DynamicObject dataEntity) {
        if (page().getModel().getDataEntity() != dataEntity) {
            page().getModel().setDataEntity(dataEntity);
        }
    }
}
