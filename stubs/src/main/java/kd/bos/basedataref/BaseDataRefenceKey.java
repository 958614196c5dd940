// Stand-in for the platform's class kd.bos.basedataref.BaseDataRefenceKey: one place that refers to base data (the base
// data entity, the referring entity and the referring field).
package kd.bos.basedataref;

import java.util.Objects;

public class BaseDataRefenceKey {
    private final String baseEntityKey;
    private final String refEntityKey;
    private final String refPropKey;

    public BaseDataRefenceKey(String baseEntityKey, String refEntityKey, String refPropKey) {
        this.baseEntityKey = baseEntityKey;
        this.refEntityKey = refEntityKey;
        this.refPropKey = refPropKey;
    }

    public String getBaseEntityKey() {
        return baseEntityKey;
    }

    public String getRefEntityKey() {
        return refEntityKey;
    }

    public String getRefPropKey() {
        return refPropKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseDataRefenceKey)) {
            return false;
        }
        BaseDataRefenceKey k = (BaseDataRefenceKey) o;
        return Objects.equals(baseEntityKey, k.baseEntityKey) && Objects.equals(refEntityKey, k.refEntityKey)
                && Objects.equals(refPropKey, k.refPropKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(baseEntityKey, refEntityKey, refPropKey);
    }

    @Override
    public String toString() {
        return refEntityKey + "." + refPropKey + " -> " + baseEntityKey;
    }
}
