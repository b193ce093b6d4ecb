// Stand-in for the host platform's class of the same name: told before a list embedded in a form
// reads its rows; it may hand in its own data provider.
package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;

public interface CreateListDataProviderListener {
    void createListDataProvider(BeforeCreateListDataProviderArgs e);
}
