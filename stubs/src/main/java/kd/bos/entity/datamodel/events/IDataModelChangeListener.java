// Stand-in for the host platform's class of the same name: told when a value of the data model
// changed.
package kd.bos.entity.datamodel.events;

public interface IDataModelChangeListener {
    void propertyChanged(PropertyChangedArgs e);
}
