// Stand-in for the host platform's class of the same name: starts transactions on the stand-in
// database.
package kd.bos.db.tx;

public class TX {
    /** A transaction of its own, whatever runs around it; the statements run in it until it closes. */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
