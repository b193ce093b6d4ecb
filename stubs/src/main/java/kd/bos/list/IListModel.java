// Stand-in for the host platform's class of the same name: the data behind a list.
package kd.bos.list;

public interface IListModel {
    String getEntityId();
}
