// Stand-in for the platform's class kd.bos.entity.flex.FlexProperty: a dimension of a flex type (number, names, the column
// it is kept in and the entity its values come from).
package kd.bos.entity.flex;

import kd.bos.dataentity.entity.LocaleString;

public class FlexProperty {
    private final String number;
    private final LocaleString name;
    private final String glName;
    private final String flexField;
    private final String valueSource;

    public FlexProperty(String number, LocaleString name, String glName, String flexField, String valueSource) {
        this.number = number;
        this.name = name;
        this.glName = glName;
        this.flexField = flexField;
        this.valueSource = valueSource;
    }

    public String getNumber() {
        return number;
    }

    public LocaleString getName() {
        return name;
    }

    public String getGLName() {
        return glName;
    }

    public String getFlexField() {
        return flexField;
    }

    public String getValueSource() {
        return valueSource;
    }
}
