// Stand-in for the platform's enum kd.bos.org.model.EnableEnum: the values of an "enable" field ("1" enabled).
package kd.bos.org.model;

public enum EnableEnum {
    Enable("1"), Disable("0");

    private final String value;

    EnableEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
