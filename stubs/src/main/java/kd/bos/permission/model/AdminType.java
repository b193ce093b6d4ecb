// Stand-in for the host platform's class of the same name: the kinds of administrator a user may be.
package kd.bos.permission.model;

public enum AdminType {
    Administrator
}
