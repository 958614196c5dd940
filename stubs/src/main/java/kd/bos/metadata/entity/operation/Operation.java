// Stand-in for the platform's class kd.bos.metadata.entity.operation.Operation: an operation in design-time metadata.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.LocaleString;

public class Operation {
    private String key;
    private LocaleString name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
