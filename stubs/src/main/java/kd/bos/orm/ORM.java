// Stand-in for the host platform's class of the same name: queries on the entities, answered by
// the stand-in store as flat rows (columns by alias).
package kd.bos.orm;

import host.Store;
import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy) {
        return Store.get().select(entity, select, filters, orderBy);
    }
}
