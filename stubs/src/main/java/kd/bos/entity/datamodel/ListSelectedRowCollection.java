// Stand-in for the host platform's class of the same name: the rows selected in a list, in the
// order they were selected.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
