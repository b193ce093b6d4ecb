// Stand-in for the host platform's class of the same name: a property that is a field of a form.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public interface IFieldHandle {
    LocaleString getDisplayName();
}
