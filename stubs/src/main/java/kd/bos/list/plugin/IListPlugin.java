// Stand-in for the host platform's class of the same name: the plug-in of a list.
package kd.bos.list.plugin;

public interface IListPlugin {
}
