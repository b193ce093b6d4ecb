/*
 * Adds no behaviour of its own; the base list plugin runs unchanged.
 */
package kd.bd.sbd.formplugin;

import kd.bos.list.plugin.AbstractListPlugin;

public class OperatorGroupListPlugin extends AbstractListPlugin {
}
