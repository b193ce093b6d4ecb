// Stand-in for the host platform's class of the same name: the condition of a filter grid, a list
// of rows (field, compare type, values); stored as JSON.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }

    @Override
    public String toString() {
        return filterRow.toString();
    }
}
