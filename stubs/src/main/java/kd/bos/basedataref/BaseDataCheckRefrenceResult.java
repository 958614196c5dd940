// Stand-in for the platform's class kd.bos.basedataref.BaseDataCheckRefrenceResult: the outcome of a reference check of
// one base data object (the first place found that refers to it).
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {
    private final BaseDataRefenceKey refenceKey;

    public BaseDataCheckRefrenceResult(BaseDataRefenceKey refenceKey) {
        this.refenceKey = refenceKey;
    }

    public BaseDataRefenceKey getRefenceKey() {
        return refenceKey;
    }
}
