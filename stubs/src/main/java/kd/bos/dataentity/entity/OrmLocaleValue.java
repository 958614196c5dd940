// Stand-in for the platform's class kd.bos.dataentity.entity.OrmLocaleValue: the multi-language value of a stored text.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
