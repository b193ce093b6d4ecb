// Stand-in for the host platform's class of the same name: one error or validation message of an
// operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
