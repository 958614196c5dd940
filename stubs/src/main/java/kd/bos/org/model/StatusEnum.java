// Stand-in for the platform's enum kd.bos.org.model.StatusEnum: the values of a data status field (A saved, B submitted,
// C audited).
package kd.bos.org.model;

public enum StatusEnum {
    TempSave("A"), UnAudit("B"), Checked("C");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
