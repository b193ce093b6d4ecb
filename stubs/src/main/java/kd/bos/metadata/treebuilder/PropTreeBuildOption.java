// Stand-in for the host platform's class of the same name: how a property tree is built (the
// stand-in knows one way).
package kd.bos.metadata.treebuilder;

public class PropTreeBuildOption {
}
