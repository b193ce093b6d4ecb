// Stand-in for the host platform's class of the same name: told when a person clicks a list row.
package kd.bos.list.events;

public interface ListRowClickListener {
}
