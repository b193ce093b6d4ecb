// Stand-in for the host platform's class that FilterContainerSearchClickArgs.getSearchClickEvent
// returns (its callers do not name it): a search on a list's filter panel. Its filter values are
// grouped by kind ("customfilter"), each filter a map of "FieldName", "Value" lists.
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

public class SearchClickEvent {
    private final Map<String, List<Map<String, List<Object>>>> filterValues;

    public SearchClickEvent(Map<String, List<Map<String, List<Object>>>> filterValues) {
        this.filterValues = filterValues;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }
}
