// Stand-in for the host platform's class of the same name: a reference found to a basedata
// record.
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {
    private final BaseDataRefenceKey refenceKey;

    public BaseDataCheckRefrenceResult(BaseDataRefenceKey refenceKey) {
        this.refenceKey = refenceKey;
    }

    public BaseDataRefenceKey getRefenceKey() {
        return refenceKey;
    }

    /** Whether a reference was found. */
    public boolean isRefence() {
        return refenceKey != null;
    }
}
