// Stand-in for the host platform's class of the same name: checks whether any record of the
// stand-in store refers to a basedata record, leaving out the referring entities it is told to
// ignore.
package kd.bos.basedataref;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.entity.BasedataEntityType;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

public class BaseDataCheckRefrence {
    private final Set<String> ignoreRefEntityIds = new LinkedHashSet<>();

    public Set<String> getIgnoreRefEntityIds() {
        return ignoreRefEntityIds;
    }

    /** The first reference found to the record (none: a result that is no reference). */
    public BaseDataCheckRefrenceResult checkRef(BasedataEntityType type, Object pk) {
        BaseDataCheckRefrenceResult found = BaseDataRefrenceHelper.checkRefrenced(type.getName(), new Object[] {pk},
                new ArrayList<>(ignoreRefEntityIds), null, null).get(pk);
        return found != null ? found : new BaseDataCheckRefrenceResult(null);
    }
}
